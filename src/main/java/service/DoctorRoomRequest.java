/*
 * Loads a doctor's introduction. setParams puts doctorId, and onSuccess passes the data string on
 * as the result without parsing it.
 */
package service;

import android.content.Context;

import http.HttpTask;

/**
 * 医生介绍: the doctor's introduction text.
 */
public class DoctorRoomRequest extends HttpTask<String> {

    public DoctorRoomRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/intro");
    }

    public void setParams(String doctorId) {
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
