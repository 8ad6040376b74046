/*
 * Requests a verification code. setParams puts the user code and a type string that names the
 * purpose, and onSuccess is not overridden, so the result is Void.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Has the server send a verification code to the account's phone, for a purpose ("RESETPW"). */
public class SendValidCodeRequest extends HttpTask<Void> {

    public SendValidCodeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/validCode/send");
    }

    public void setParams(String userCode, String type) {
        putParam("userCode", userCode);
        putParam("type", type);
    }
}
