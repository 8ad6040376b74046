/*
 * Adds a doctor to the patient's visit-service team. setParams puts orgId, roomId and doctorId,
 * and onSuccess parses the response data as a number.
 */
package visit;

import android.content.Context;

import http.HttpTask;

/**
 * 添加团队医生: adds a doctor of one room to the patient's visit-service team; the result is the
 * id of the new team entry and the message says who joined.
 */
public class AddDoctorRequest extends HttpTask<Long> {

    public AddDoctorRequest(Context context) {
        super(context, "ip_port", "api-web/", "v27/patient/visit/addDoctor");
    }

    public void setParams(String orgId, String roomId, String doctorId) {
        putParam("orgId", orgId);
        putParam("roomId", roomId);
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // data must be a decimal long. A null or non-numeric value makes Long.valueOf throw
        // NumberFormatException out of onSuccess.
        sendSuccess(sysTime, msg, Long.valueOf(data));
    }
}
