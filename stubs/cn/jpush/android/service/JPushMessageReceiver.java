// Stand-in for the JPush SDK (not served by any registry): the receiver type the app extends.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

/** Turns the push broadcasts of JPushInterface into onMessage and onRegister calls. */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        }
    }

    /** A custom message arrived; the app's receiver handles it. */
    public void onMessage(Context context, CustomMessage message) {
    }

    /** The device is registered for pushes: the push service keeps its registration id. */
    public void onRegister(Context context, String registrationId) {
        // The SDK's onRegister is an empty hook for the app to override; storing the id here is
        // this stub's own doing.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("registrationId", registrationId).apply();
    }
}
