/*
 * Decodes camera preview frames with ZXing's MultiFormatReader on the thread whose Looper delivers
 * this handler's messages. A decode message carries a frame, which is rotated 90 degrees, cropped
 * to the activity's crop rectangle and decoded. The outcome goes to the activity's handler as
 * decode_succeeded with the Result and a JPEG thumbnail, or as decode_failed. A quit message
 * clears the running flag and stops this thread's Looper, after which any further messages are
 * ignored.
 */
package scan;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvator.patient.R;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class BarcodeHandler extends Handler {
    /**
     * Provides the camera manager, the crop rectangle and the handler that receives decode
     * results.
     */
    private final CaptureActivity activity;
    private final MultiFormatReader decoder;
    /**
     * Cleared by the quit message; once false, handleMessage drops every message.
     */
    private boolean running = true;

    public BarcodeHandler(CaptureActivity captureActivity, Map<DecodeHintType, Object> hints) {
        this.decoder = new MultiFormatReader();
        // The hints are set once here and apply to every decodeWithState call that follows.
        this.decoder.setHints(hints);
        this.activity = captureActivity;
    }

    /**
     * Encodes the source's pixels as a quality-50 JPEG under "barcode_bitmap". The thumbnail width
     * is both stride and width, so rows are read as tightly packed.
     */
    private static void saveBarcodeBitmap(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
    }

    private void decodeFrame(byte[] data, int frameWidth, int frameHeight) {
        Result result;
        Camera.Size previewSize = this.activity.getCameraManager().getPreviewSize();
        byte[] rotatedData = new byte[data.length];
        // Rotate the preview frame 90 degrees clockwise for portrait decoding
        for (int y = 0; y < previewSize.height; y++) {
            for (int x = 0; x < previewSize.width; x++) {
                int height = previewSize.height;
                // Pixel (x, y) moves to row x, column height - y - 1 of a buffer height wide.
                // Example: width 4, height 3, pixel (0, 0) lands at 0 * 3 + 3 - 0 - 1 = 2. Only
                // the first width * height bytes are written, so the rest of rotatedData stays
                // zero.
                rotatedData[x * height + height - y - 1] = data[previewSize.width * y + x];
            }
        }
        // The width and height are swapped and written back into previewSize so the source is
        // built with the rotated frame's dimensions.
        int width = previewSize.width;
        previewSize.width = previewSize.height;
        previewSize.height = width;
        result = null;
        // A null source, returned when the activity has no crop rectangle, leaves result null and
        // the frame is reported as failed.
        PlanarYUVLuminanceSource source = createSource(rotatedData, previewSize.width, previewSize.height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // A thrown ReaderException just leaves result null, and that counts as a failed frame. reset()
            // runs in the finally block either way, so the reader is cleared before the next
            // frame.
            try {
                try {
                    result = this.decoder.decodeWithState(bitmap);
                } finally {
                    this.decoder.reset();
                }
            } catch (ReaderException ignored) {
            }
        }
        Handler handler = this.activity.getHandler();
        // With no activity handler, both success and failure are dropped without a message.
        if (result == null) {
            if (handler != null) {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
                return;
            }
            return;
        }
        if (handler != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, result);
            Bundle bundle = new Bundle();
            // The thumbnail is rendered only on success, from the same cropped source that was
            // decoded.
            saveBarcodeBitmap(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    public PlanarYUVLuminanceSource createSource(byte[] data, int width, int height) {
        Rect cropRect = this.activity.getCropRect();
        if (cropRect == null) {
            return null;
        }
        // Crop offsets and size are applied to the rotated dimensions passed in; the final false
        // tells ZXing not to mirror the image horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false);
    }

    @Override
    public void handleMessage(Message message) {
        if (this.running) {
            int what = message.what;
            // Only decode and quit are handled; any other message is ignored. A decode message's
            // obj carries the frame bytes.
            if (what != R.id.decode) {
                if (what != R.id.quit) {
                    return;
                }
                this.running = false;
                // myLooper() here is the Looper of the thread running this handler, so quitting it
                // ends this handler's message loop.
                Looper.myLooper().quit();
                return;
            }
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        }
    }
}
