// Stand-in for the scanner library's screen (com.dtr.zxing, not served by any registry): scans QR
// codes from the camera preview through the app's scan.BarcodeHandler.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dtr.zxing.camera.CameraManager;
import com.dtr.zxing.decode.DecodeThread;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.zenvator.patient.R;

import java.io.IOException;
import java.util.EnumMap;

/**
 * Asks the camera for one preview frame at a time and has the decode thread decode it. A failed
 * frame asks for the next one; a decoded link is opened with a VIEW intent (the app's own links
 * open the doctor's or organisation's page), other text is shown.
 */
public class CaptureActivity extends Activity {
    private CameraManager cameraManager;
    private DecodeThread decodeThread;
    private Handler handler;
    private Rect cropRect;
    private SurfaceView previewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = findViewById(R.id.capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        try {
            cameraManager.openDriver(previewView.getHolder());
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The decoder rotates frames to portrait: the crop is the whole rotated frame.
        Camera.Size size = cameraManager.getPreviewSize();
        cropRect = new Rect(0, 0, size.height, size.width);
        decodeThread = new DecodeThread(this, new EnumMap<DecodeHintType, Object>(DecodeHintType.class));
        decodeThread.start();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode_succeeded) {
                    handleDecode((Result) message.obj);
                } else if (message.what == R.id.decode_failed) {
                    requestFrame();
                }
            }
        };
        requestFrame();
    }

    @Override
    protected void onPause() {
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            decodeThread = null;
        }
        handler = null;
        cameraManager.closeDriver();
        super.onPause();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Where decode outcomes go; null while the screen is paused. */
    public Handler getHandler() {
        return handler;
    }

    /** The part of the (rotated) frame that is decoded. */
    public Rect getCropRect() {
        return cropRect;
    }

    private void requestFrame() {
        if (decodeThread != null) {
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    private void handleDecode(Result result) {
        String text = result.getText();
        Uri uri = Uri.parse(text);
        if (TextUtils.isEmpty(uri.getScheme())) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            requestFrame();
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            requestFrame();
        }
    }
}
