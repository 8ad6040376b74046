/*
 * Handles push-service callbacks. On registration it stores the registration id in AppConfig. On a
 * custom message it parses the JSON extra, and for a message of type 1 that carries a jump page it
 * queues an UnSendMessageTask with ChatSessionManager. Malformed JSON is logged and the message is
 * otherwise ignored.
 */
package com.zenvator.patient.jpush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import net.ChatSessionManager;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import msgtask.UnSendMessageTask;

import json.JsonException;
import json.JsonObject;

import config.AppConfig;

public class PushMessageReceiver extends JPushMessageReceiver {

    private void handleCustomMessage(Context context, CustomMessage message) {
        // Messages that arrive while push is stopped for the application are dropped before any
        // parsing.
        if (JPushInterface.isPushStopped(context.getApplicationContext()))
            return;

        JsonObject json;
        try {
            json = new JsonObject(message.extra);
            String msg_content = message.message;
            if (TextUtils.isEmpty(msg_content)) {
                msg_content = context.getString(R.string.hasNewMsg);
            }
            String jumpPage = JsonUtils.getString(json, "jumpPage");
            // A missing msgType reads as -1, which never matches the type-1 branch below.
            int msgType = JsonUtils.getInt(json, "msgType", -1);
            String sound = JsonUtils.getString(json, "sound");
            if (msgType == 1 && !TextUtils.isEmpty(jumpPage)) {
                UnSendMessageTask task = new UnSendMessageTask(context);
                ChatSessionManager.getInstance().addTask(task);
            }
        } catch (JsonException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e("PushMessageReceiver", "[onMessage] " + customMessage);
        handleCustomMessage(context, customMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e("PushMessageReceiver", "[onRegister] " + registrationId);
        // Saves the id the push service assigned so other code can read it from AppConfig.
        AppConfig.getInstance().setRegistrationId(registrationId);
    }

}
