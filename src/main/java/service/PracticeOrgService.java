/*
 * Loads a doctor's practice organisations. setDoctorId puts doctorId. onSuccess reads the
 * firstPractice object and the otherPractice array, and parse copies the two level names of each
 * into a PracticeOrgBean. A JsonException ends in sendDataError.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.PracticeOrgBean;

/** A doctor's practice organisations: "firstPractice" (the main one) and "otherPractice". */
public class PracticeOrgService extends HttpTask<Map<String, Object>> {

    public PracticeOrgService(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/practiceOrgs");
    }

    public void setDoctorId(String doctorId) {
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            JsonObject first = JsonUtils.getJsonObject(json, "firstPractice");
            // A missing firstPractice is stored as a null value under the key, so callers must
            // check the value, not just whether the key is present.
            result.put("firstPractice", first == null ? null : parse(first));
            ArrayList<PracticeOrgBean> others = new ArrayList<>();
            JsonArray array = JsonUtils.getJsonArray(json, "otherPractice");
            // A missing otherPractice array leaves an empty list under its key, never null.
            for (int i = 0; array != null && i < array.length(); i++) {
                others.add(parse(JsonUtils.getJsonObjectAt(array, i)));
            }
            result.put("otherPractice", others);
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    /**
     * Only oneLevelName and secLevelName are copied; any other field of the object is ignored.
     */
    private static PracticeOrgBean parse(JsonObject item) {
        PracticeOrgBean org = new PracticeOrgBean();
        org.setOneLevelName(JsonUtils.getString(item, "oneLevelName"));
        org.setSecLevelName(JsonUtils.getString(item, "secLevelName"));
        return org;
    }
}
