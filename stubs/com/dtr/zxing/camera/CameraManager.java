// Stand-in for the scanner library's camera part (com.dtr.zxing, not served by any registry):
// the device's camera through Android's camera API.
package com.dtr.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the back camera, shows its preview and hands single preview frames to a handler. */
public class CameraManager implements Camera.PreviewCallback {
    private Camera camera;
    private Handler previewHandler;
    private int previewMessage;

    /** Opens the camera and starts its preview on the holder's surface (none: no picture shown). */
    public void openDriver(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setDisplayOrientation(90);
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewHandler = null;
    }

    /** The preview frame size, as the camera delivers frames (landscape); a new object per call. */
    public Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    /** The next preview frame goes to handler as message (obj = frame, arg1 width, arg2 height). */
    public void requestPreviewFrame(Handler handler, int message) {
        previewHandler = handler;
        previewMessage = message;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        Handler handler = previewHandler;
        if (handler != null && camera != null) {
            previewHandler = null;
            Camera.Size size = getPreviewSize();
            handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
        }
    }
}
