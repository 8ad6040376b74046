/*
 * Submits a new copy request for a prescription: setSubmitParams supplies the copy type,
 * organisation and prescription, and the reply's data is parsed into the PrescCopy the server
 * created.
 */
package presctask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PrescCopy;

/** Requests a copy of one of the patient's prescriptions; the result is the new request. */
public class PrescCopySubmitTask extends HttpTask<PrescCopy> {

    public PrescCopySubmitTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/prescCopy/add");
    }

    /**
     * All three values are sent as the strings given, and the copy type is not checked here.
     */
    public void setSubmitParams(String copyType, String orgId, String prescId) {
        putParam("copyType", copyType);
        putParam("orgId", orgId);
        putParam("prescId", prescId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PrescCopy.class));
    }
}
