/*
 * Prechecks an outpatient booking. setParams puts doctorId and orgId, and with no onSuccess
 * override only whether the call succeeds tells the caller anything.
 */
package service;

import android.content.Context;

import http.HttpTask;

/**
 * 预约门诊检查: succeeds when the doctor takes outpatient bookings now.
 */
public class BookMzPrecheckRequest extends HttpTask<Void> {

    public BookMzPrecheckRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/mz/check");
    }

    public void setParams(String doctorId, String orgId) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
    }
}
