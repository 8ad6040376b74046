/*
 * Sends a message to a doctor with the doctor, organisation and text given to addParams. The task
 * is typed Void, so no result data is parsed.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** 留言: leaves a message for a doctor; the server answers when it is stored. */
public class LeaveMsgAddRequest extends HttpTask<Void> {

    public LeaveMsgAddRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/leaveMessage/add");
    }

    public void addParams(String doctorId, String orgId, String content) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
        putParam("content", content);
    }
}
