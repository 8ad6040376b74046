/*
 * Shows the photo whose url or local path arrives in the EXTRA_PHOTO_PATH extra, filling the
 * screen, and closes the screen on a tap.
 */
package com.zenvator.photopicker;

import android.view.View;
import android.widget.ImageView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;

/** One photo full screen; a tap closes it. */
public class PhotoPreviewActivity extends BaseActivity {
    /**
     * Key that PhotoPreviewIntent.setPhotoPath writes and initViews reads.
     */
    public static final String EXTRA_PHOTO_PATH = "photo_path";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews() {
        ImageView photoView = findViewById(R.id.preview_image);
        // A missing extra gives a null path, and ImageLoader then shows the error image, which
        // also stands in while loading and when loading fails.
        ImageLoader.load(photoView, getIntent().getStringExtra(EXTRA_PHOTO_PATH), R.drawable.img_upload_error);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
