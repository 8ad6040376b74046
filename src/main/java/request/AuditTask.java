/*
 * Sends an outpatient application for the organisation, room and area given to setParams. The
 * reply's data is passed on untouched as a string, and parsing is left to the screen that shows
 * it.
 */
package request;

import android.content.Context;

import http.HttpTask;

/**
 * 门诊申请: sends the outpatient application for a room of an area; the result is the reply's
 * data as JSON text, {"audit": {name, tel, content, orgName}}, for the audit screen.
 */
public class AuditTask extends HttpTask<String> {

    public AuditTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/outpatient/audit");
    }

    public void setParams(String orgId, String roomId, String areaId) {
        putParam("orgId", orgId);
        putParam("roomId", roomId);
        putParam("areaId", areaId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
