// Stand-in for the JPush SDK (not served by any registry): the push service's switches and the
// broadcasts it delivers to the app's JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;

/** Pushes arrive as broadcasts with these actions and extras. */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    /** Whether the user has stopped pushes on this device (preference "stopped" of "jpush"). */
    public static boolean isPushStopped(Context context) {
        // This reads an app preference that nothing in this stub writes, so it stays false until a
        // test sets it. In the SDK, the flag is set by its own stopPush and resumePush.
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", false);
    }
}
