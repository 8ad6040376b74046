/*
 * checkPayType looks a pay type's channel up in AppConfig and accepts only the four channel
 * constants. The pay methods each hand an order to one SDK and report back in different ways:
 * UnionPay through the activity's onActivityResult, Alipay through a callback, WeChat through a
 * broadcast within the app.
 */
package com.zenvator.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zenvator.patient.R;

import callback.PayCallback;
import config.AppConfig;
import paysdk.AlipayApi;
import paysdk.UnionPayActivity;
import paysdk.WechatPayApi;

/**
 * Starts a payment through an outside channel. The channel of a pay type is the app's config
 * value under the pay type's key: 105 WeChat, 106 UnionPay, 107 Alipay, 116 CMB (a web page).
 */
public class PayUtil {
    public static final int CHANNEL_WECHAT = 105;
    public static final int CHANNEL_UNIONPAY = 106;
    public static final int CHANNEL_ALIPAY = 107;
    public static final int CHANNEL_CMB = 116;
    /** UnionPay's result comes back to onActivityResult with this request code, extra "pay_result". */
    public static final int REQUEST_UNIONPAY = 10;

    /** True when the pay type has a channel this app pays through; else shows so and is false. */
    public static boolean checkPayType(Activity activity, String payType) {
        int channel = AppConfig.getInstance().getInt(payType);
        if (channel == CHANNEL_WECHAT || channel == CHANNEL_UNIONPAY || channel == CHANNEL_ALIPAY || channel == CHANNEL_CMB) {
            return true;
        }
        Toast.makeText(activity, R.string.unsupported_now, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Pays the UnionPay order tn; the result arrives in onActivityResult(REQUEST_UNIONPAY). */
    public static void unionPay(Activity activity, String tn) {
        Intent intent = new Intent(activity, UnionPayActivity.class);
        intent.putExtra(UnionPayActivity.EXTRA_TN, tn);
        activity.startActivityForResult(intent, REQUEST_UNIONPAY);
    }

    /** Pays the Alipay order; the callback gets the result text (resultStatus 9000, 6001, 4000...). */
    public static void alipay(final Activity activity, final String orderString, final PayCallback<String> callback) {
        // AlipayApi.pay runs on a new thread and the callback is called on that same thread, not
        // the UI thread, so callers must switch threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(AlipayApi.pay(orderString));
            }
        }).start();
    }

    /**
     * Pays the WeChat order (the recharge reply's JSON); WeChat's answer is broadcast as
     * PayActions.ACTION_PAY_RESULT with "code" ("0" paid, "-1" failed, "-2" cancelled).
     */
    public static void wechatPay(Activity activity, String json) {
        // The result code is passed on as text: -2 becomes "code" "-2".
        int errCode = WechatPayApi.pay(json);
        Intent intent = new Intent(PayActions.ACTION_PAY_RESULT);
        // Naming the package makes the broadcast explicit, so a receiver registered NOT_EXPORTED
        // still gets it and other apps do not.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("code", String.valueOf(errCode));
        activity.sendBroadcast(intent);
    }
}
