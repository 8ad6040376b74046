/*
 * Submits a prescription copy request and parses the reply into the PrescCopy bean the server
 * created. That bean is passed on with the server time and message, the same way the other
 * single-object requests do it.
 */
package api;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PrescCopy;

/**
 * Requests a copy of a photographed prescription: setParams(JSON of the upload's result with the
 * fields the patient filled in). The result is the new request.
 */
public class SubmitPrescCopyTask extends HttpTask<PrescCopy> {

    public SubmitPrescCopyTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/prescCopy/submit");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PrescCopy.class));
    }
}
