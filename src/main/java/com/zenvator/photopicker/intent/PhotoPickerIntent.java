/*
 * Builds the explicit Intent that starts PhotoPickerActivity. Each setter stores one option as an
 * extra under a key PhotoPickerActivity defines, so callers set only what they need and then start
 * it for a result.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPickerActivity;
import com.zenvator.photopicker.PhotoPickerType;
import com.zenvator.photopicker.SelectMode;

/**
 * Opens the photo picker. Its result carries "select_result", the chosen local paths; for an
 * upload (setUploadUrl) it is [local path, uploaded url].
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        // Names PhotoPickerActivity as the component, so no intent resolution is involved.
        super(context, PhotoPickerActivity.class);
    }

    /**
     * Every setter replaces any earlier value under the same key, so the last call wins.
     */
    public void setSelectMode(SelectMode mode) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, mode);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, total);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    public void setSelectType(PhotoPickerType type) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_TYPE, type);
    }

    public void setUploadUrl(String path) {
        putExtra(PhotoPickerActivity.EXTRA_UPLOAD_URL, path);
    }

    public void setCrop(boolean crop) {
        putExtra(PhotoPickerActivity.EXTRA_CROP, crop);
    }
}
