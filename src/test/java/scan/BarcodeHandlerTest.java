/*
 * Checks that CaptureActivity decodes preview frames through BarcodeHandler on the decode thread.
 * The test builds camera-sized YUV frames by hand and pushes them into the camera manager as if
 * the camera had delivered them. It then pumps the main looper so that decode outcomes posted back
 * there are handled. A frame without a code must start nothing and must ask for the next frame,
 * and a frame holding the link must open it with a VIEW intent.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Preview frames handed to the scanner are decoded by BarcodeHandler on the decode thread. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeHandlerTest {
    private static final String LINK = "zenvator://doctor?doctorId=d1&doctorName=Wang%20Fang&orgId=o1";

    /** A white YUV preview frame of the camera's size, with the text's QR code in its middle. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // A YUV 4:2:0 frame is a full-size luminance plane followed by chroma at half that size;
        // 640 by 480, for example, gives 307200 + 153600 = 460800 bytes. Only the luminance plane
        // is drawn on.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // A 20-pixel margin on each side of the shorter edge: for 640 by 480, side is 440,
            // left is 100 and top is 20.
            int side = Math.min(size.width, size.height) - 40;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Row-major index into the luminance plane; a dark module becomes 0 on the
                        // white ground of 255.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /**
     * About two seconds in 20 ms steps. Each step idles the main looper, so that a result the
     * decode thread posted there gets handled.
     */
    private static void waitForDecoder() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void frameWithoutCodeFailsAndScanningGoesOnUntilALinkOpens() throws Exception {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity activity = controller.get();
        // Frames take their size from the camera manager, so they match the width and height it
        // reports with each frame.
        Camera.Size size = activity.getCameraManager().getPreviewSize();

        // The camera argument is null, because the frame is injected directly; the manager
        // forwards it only because onResume already requested a frame.
        activity.getCameraManager().onPreviewFrame(frame(size, null), null);
        waitForDecoder();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The failed frame asked the camera for the next one, which holds the doctor's link.
        activity.getCameraManager().onPreviewFrame(frame(size, LINK), null);
        Intent opened = null;
        // Each round waits about two seconds, for at most 100 rounds, and stops as soon as an
        // activity has been started.
        for (int i = 0; i < 100 && opened == null; i++) {
            waitForDecoder();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
        // Leaving the screen ends the decode thread and releases the camera.
        controller.pause().stop().destroy();
    }
}
