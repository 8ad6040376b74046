/*
 * Requests one page of an organisation's doctors and builds the result map. setParams puts the
 * page, orgId, keyword and date. onSuccess reads data as a JSON object, turns each entry of its
 * doctorList into a DoctorBean, and sends the list along with appointmentStatus.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;

/**
 * 机构医生列表: the doctors of an organisation (or room organisation), 20 a page, by keyword and
 * by day. The result map holds "doctorList" (ArrayList of DoctorBean) and "appointmentStatus"
 * ("1" when the organisation takes bookings by clinic).
 */
public class DoctorListTask extends HttpTask<Map<String, Object>> {

    public DoctorListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/org/doctorList");
    }

    /** @param date "yyyy-MM-dd", "" for any day */
    public void setParams(int page, String orgId, String keyword, String date) {
        putIntParam("page", page);
        putParam("orgId", orgId);
        putParam("keyword", keyword);
        putParam("date", date);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // If data is not valid JSON, JsonException is thrown and handled by the catch below.
        try {
            JsonObject json = new JsonObject(data);
            JsonArray array = JsonUtils.getJsonArray(json, "doctorList");
            ArrayList<DoctorBean> doctors = new ArrayList<>();
            // The null check on the array lets a response without doctorList produce an empty list
            // instead of failing.
            for (int i = 0; array != null && i < array.length(); i++) {
                doctors.add(DoctorBean.fromJson(JsonUtils.getJsonObjectAt(array, i)));
            }
            Map<String, Object> result = new HashMap<>();
            result.put("doctorList", doctors);
            // appointmentStatus is read as a string and stored as it arrives, without any check.
            result.put("appointmentStatus", JsonUtils.getString(json, "appointmentStatus"));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            // A parse failure is reported through sendDataError, and sendSuccess is then never
            // called.
            sendDataError(sysTime, e);
        }
    }
}
