/*
 * Captures a photo and crops it to an on-screen frame. surfaceCreated opens the camera named by
 * the take_type extra and starts the preview, and the take button calls takePicture.
 * onPictureTaken decodes the JPEG, maps the frame view's box from preview pixels to picture
 * pixels, saves the crop at FileUtils.createImagePath and finishes with that path.
 * surfaceDestroyed stops and releases the camera, so the camera lives exactly as long as the
 * preview surface.
 */
package com.zenvator.cameracrop.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.FileUtils;
import com.zenvator.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the camera (Android's camera API; extra "take_type" is the camera id, 0 the
 * back camera) and keeps the part inside the on-screen frame. Returns RESULT_OK with
 * "image_path", the cropped JPEG.
 */
public class CameraCropActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private Camera camera;
    private SurfaceView previewView;
    /**
     * Its left, top, width and height are read in its parent's coordinates and used as preview
     * coordinates when cropping.
     */
    private View frameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_crop;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.camera_crop_title, true);
        previewView = findViewById(R.id.camera_preview);
        frameView = findViewById(R.id.camera_frame);
        previewView.getHolder().addCallback(this);
        findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.takePicture(null, null, CameraCropActivity.this);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(getIntent().getIntExtra("take_type", 0));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e);
            showToast(R.string.camera_crop_failed);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The camera's JPEG: crops it to the frame, saves it and returns its path. */
    @Override
    public void onPictureTaken(byte[] data, Camera unused) {
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (picture == null) {
            showToast(R.string.camera_crop_failed);
            return;
        }
        if (previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            // Scales preview pixels to picture pixels on each axis. With a 3000x4000 picture and a
            // 750x1000 preview, sx = sy = 4, so a frame at (100, 200) sized 500x300 becomes left
            // 400, top 800, 2000x1200.
            float sx = picture.getWidth() / (float) previewView.getWidth();
            float sy = picture.getHeight() / (float) previewView.getHeight();
            int left = (int) (frameView.getLeft() * sx);
            int top = (int) (frameView.getTop() * sy);
            // Width and height are clipped so the crop never runs past the picture's right or
            // bottom edge; a width or height of zero or less skips the crop and keeps the whole
            // picture.
            int width = Math.min((int) (frameView.getWidth() * sx), picture.getWidth() - left);
            int height = Math.min((int) (frameView.getHeight() * sy), picture.getHeight() - top);
            if (width > 0 && height > 0) {
                picture = Bitmap.createBitmap(picture, left, top, width, height);
            }
        }
        String path = FileUtils.createImagePath(this);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 re-encodes whichever bitmap results, cropped or not.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.e(e);
            showToast(R.string.camera_crop_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image_path", path));
        finish();
    }
}
