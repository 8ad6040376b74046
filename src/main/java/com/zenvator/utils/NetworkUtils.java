/*
 * Answers whether the device is online from the active network the ConnectivityManager reports;
 * isConnected, isNetworkAvailable and isNetworkConnected all forward to isAvailable, so they
 * always agree.
 */
package com.zenvator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** True when there is an active network that is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is deprecated, hence the suppression; it is null when no network is
        // active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isAvailable(context);
    }
}
