/*
 * Resets a password. setParams puts the user code, the verification code and the new password as
 * three string parameters, and success carries no data because onSuccess is not overridden.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Sets the account's new password, proven by the verification code the server sent. */
public class ResetPasswordRequest extends HttpTask<Void> {

    public ResetPasswordRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/password/reset");
    }

    public void setParams(String userCode, String validCode, String password) {
        putParam("userCode", userCode);
        putParam("validCode", validCode);
        putParam("password", password);
    }
}
