// Stand-in for the scanner library's decode thread (com.dtr.zxing, not served by any registry).
package com.dtr.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.DecodeHintType;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import scan.BarcodeHandler;

/** Runs the app's BarcodeHandler on a looper of its own, so frames are decoded off the main thread. */
public class DecodeThread extends Thread {
    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        super("DecodeThread");
        this.activity = activity;
        this.hints = hints;
    }

    /** The handler that takes "decode" and "quit" messages, once the thread runs. */
    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new BarcodeHandler(activity, hints);
        ready.countDown();
        Looper.loop();
    }
}
