/*
 * Reads the balance string from the reply's data object and hands it on, so the amount stays as
 * text in the server's format.
 */
package api;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/** The balance of the patient's account (data {"balance": "200.00"}). */
public class AccountBalanceRequest extends HttpTask<String> {

    public AccountBalanceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/account/balance");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // A data string that is not a JSON object fails here and is reported as a failure,
            // with the parser's message and ERROR_CODE, instead of a success.
            sendSuccess(sysTime, msg, JsonUtils.getString(new JsonObject(data), "balance"));
        } catch (JsonException e) {
            sendFailure(sysTime, e.getMessage(), ERROR_CODE);
        }
    }
}
