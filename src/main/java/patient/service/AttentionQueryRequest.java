/*
 * Reads whether a doctor or organisation is followed: setParams sends type and id, and onSuccess
 * hands back the data text unparsed, so callers compare it with "1".
 */
package patient.service;

import android.content.Context;

import http.HttpTask;

/** Whether the patient follows a doctor (type "1") or an organisation (type "4"): "1" or "0". */
public class AttentionQueryRequest extends HttpTask<String> {

    public AttentionQueryRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/attention/query");
    }

    public void setParams(String type, String id) {
        putParam("type", type);
        putParam("id", id);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
