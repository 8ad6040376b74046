/*
 * Keeps an unread count per biz type in the "msg_count" preferences under "count_" plus the type,
 * and posts one notification per type. showNotification raises the count and shows it as the
 * notification number; clearCount, and update which forwards to it, reset it to 0 and cancel that
 * notification. The type serves as key suffix, notification id and pending-intent request code
 * alike, so these must agree. getInstance returns null until init has run.
 */
package com.zenvator.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvator.patient.R;

/**
 * Unread message counts per biz type, kept in SharedPreferences "msg_count", and the
 * notifications that announce new messages (one per biz type; -1 = several types).
 * The Application must call {@link #init(Context)} before the first getInstance().
 */
public class MsgCountManager {

    private static final String CHANNEL_ID = "messages";

    private static MsgCountManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private MsgCountManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("msg_count", Context.MODE_PRIVATE);
    }

    /** Called from the Application's onCreate. */
    public static void init(Context context) {
        // The application context is kept, not the caller's, so the singleton holds no activity
        // alive.
        instance = new MsgCountManager(context.getApplicationContext());
    }

    public static MsgCountManager getInstance() {
        return instance;
    }

    /** Unread messages of {@code bizType}. */
    public int getCount(int bizType) {
        return prefs.getInt(key(bizType), 0);
    }

    /** The messages of {@code bizType} have been seen: count 0 and its notification removed. */
    public void clearCount(int bizType) {
        prefs.edit().putInt(key(bizType), 0).apply();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the biz type, the same id showNotification posts under, so exactly that type's
        // notification goes.
        manager.cancel(bizType);
    }

    /** The screen of {@code bizType} has reloaded its messages, so they count as read. */
    public void update(int bizType) {
        clearCount(bizType);
    }

    /**
     * Counts one more unread message of {@code bizType} and shows a notification with
     * {@code title} and {@code content}; tapping it starts {@code intent}.
     */
    public void showNotification(int bizType, String title, String content, Intent intent) {
        // apply updates memory at once and disk later, so getCount below already sees the new
        // value: a stored 2 becomes 3 and the notification shows 3.
        prefs.edit().putInt(key(bizType), getCount(bizType) + 1).apply();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from API 26; re-creating the existing channel on each call
            // leaves it in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.utils_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, and newer Android versions reject pending intents
            // that set neither mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code bizType gives each type its own pending intent; FLAG_UPDATE_CURRENT puts
        // the newest intent's extras into it.
        PendingIntent pending = PendingIntent.getActivity(context, bizType, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setNumber(getCount(bizType))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(bizType, builder.build());
    }

    private static String key(int bizType) {
        return "count_" + bizType;
    }
}
