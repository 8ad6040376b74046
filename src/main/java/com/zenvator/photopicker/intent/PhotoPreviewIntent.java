/*
 * Builds the explicit Intent that starts PhotoPreviewActivity with the photo to show.
 */
package com.zenvator.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.zenvator.photopicker.PhotoPreviewActivity;

/** Opens one photo (a url or a local path) full screen. */
public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context context) {
        super(context, PhotoPreviewActivity.class);
    }

    public void setPhotoPath(String path) {
        // Stored under the key that PhotoPreviewActivity reads in initViews.
        putExtra(PhotoPreviewActivity.EXTRA_PHOTO_PATH, path);
    }
}
