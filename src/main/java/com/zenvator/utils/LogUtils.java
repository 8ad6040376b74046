/*
 * Thin wrappers over android.util.Log: d and log write debug lines under the caller's tag, while e
 * and error log an error under the fixed tag "Patient".
 */
package com.zenvator.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public final class LogUtils {
    private static final String TAG = "Patient";

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    /** Logs a caught error with its stack trace. */
    public static void e(Throwable t) {
        // String.valueOf turns a null message into "null".
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void error(Throwable t) {
        e(t);
    }
}
