/*
 * Loads a doctor's detail for a doctor id, an organisation id and a package id. onSuccess parses
 * data as a JSON object into a DoctorBean under the map key doctor. handleResult turns server
 * failures into sendFailure calls with a numeric code.
 */
package service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;

/**
 * 医生详情: the doctor as map "doctor" (a DoctorBean). A doctor the server no longer has fails with
 * 2002.
 */
public class DoctorDetailRequest extends HttpTask<Map<String, Object>> {

    public DoctorDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/detail");
    }

    public void setParams(String doctorId, String orgId, String packId) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
        putParam("packId", packId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("doctor", DoctorBean.fromJson(new JsonObject(data)));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Only code 2002 passes through as its own number. Any other code becomes ERROR_CODE,
        // including null, because equals called on the literal never throws.
        sendFailure(sysTime, message, "2002".equals(code) ? 2002 : ERROR_CODE);
    }
}
