/*
 * Starts a recharge. setParams puts the account, the amount and the pay channel. onSuccess passes
 * the data string on unparsed, so the caller reads whichever fields its channel needs.
 */
package request;

import android.content.Context;

import http.HttpTask;

/**
 * Creates a pending recharge of the account (country code + user code) through a pay channel.
 * The result is the reply's JSON text: orderId, and what the channel needs (tn, orderString,
 * url, or WeChat's pay request).
 */
public class RechargeRequest extends HttpTask<String> {

    public RechargeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/account/recharge");
    }

    public void setParams(String countryCode, String userCode, String amount, int channel) {
        putParam("countryCode", countryCode);
        putParam("userCode", userCode);
        // The amount goes out as the caller's string, unconverted, while channel goes through
        // putIntParam as an int.
        putParam("amount", amount);
        putIntParam("channel", channel);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
