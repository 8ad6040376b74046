/*
 * Transfers a balance. setParams puts the receiving account's country code and user code, and the
 * source account with its password, all as string parameters.
 */
package request;

import android.content.Context;

import http.HttpTask;

/**
 * Moves the balance of another account (its user code and password) to the patient's account
 * (country code + user code); the result is the server's message.
 */
public class TransferRequest extends HttpTask<String> {

    public TransferRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/account/transfer");
    }

    public void setParams(String countryCode, String userCode, String account, String password) {
        putParam("countryCode", countryCode);
        putParam("userCode", userCode);
        putParam("account", account);
        putParam("password", password);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The reply's message, not its data, becomes the result, so the caller can show it on
        // success.
        sendSuccess(sysTime, msg, msg);
    }
}
