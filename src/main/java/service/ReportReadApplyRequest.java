/*
 * Checks a report-reading application for doctorId and orgId. onSuccess ignores the data and sends
 * an empty map, so success itself is the answer.
 */
package service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;

/** 申请报告解读: asks whether the doctor takes a report reading at the organisation now. */
public class ReportReadApplyRequest extends HttpTask<Map<String, Object>> {

    public ReportReadApplyRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reportRead/apply");
    }

    public void setParams(String doctorId, String orgId) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // A new empty map is sent each time, never null.
        sendSuccess(sysTime, msg, new HashMap<String, Object>());
    }
}
