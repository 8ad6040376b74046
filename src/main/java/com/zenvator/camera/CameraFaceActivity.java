/*
 * Runs a front-camera capture screen on the legacy Camera API. onResume opens the camera,
 * surfaceCreated attaches the preview to the SurfaceView, the shutter button calls takePicture,
 * and onPictureTaken writes the JPEG to the cache folder and finishes with its path. onPause
 * releases the camera and clears the field, so the shutter does nothing until the next onResume
 * opens a camera again.
 */
package com.zenvator.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a face photo with the front camera (the first camera when there is none): a preview and
 * a shutter button. The JPEG is saved in the cache folder and its path returned as
 * "faceAuthPath" (RESULT_OK).
 */
@SuppressWarnings("deprecation")
public class CameraFaceActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private SurfaceView previewView;
    /**
     * Open only between onResume and onPause and null otherwise, which is what the shutter
     * listener checks.
     */
    private Camera camera;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_face;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.label_upload_face_image, true);
        previewView = findViewById(R.id.sv_preview);
        previewView.getHolder().addCallback(this);
        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    camera.takePicture(null, null, CameraFaceActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Every front-facing match overwrites cameraId, so the last front camera wins; with none,
        // id 0 stays. For example, camera 0 facing back and camera 1 facing front gives 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        camera = Camera.open(cameraId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Uses the camera opened in onResume; an IOException from attaching the preview is
            // only logged, and the screen then shows no preview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** The photo taken: saved, and its path handed back. */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The millisecond timestamp in the name gives each shot its own file in the cache folder.
        File file = new File(getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.e(e);
            // On a write failure the screen stays open and no result is set.
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("faceAuthPath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
