/*
 * Loads an organisation's consult doctors for one consult type and returns a map of the service's
 * contact text plus two doctor lists. The constructor puts the type and setOrgId puts the
 * organisation. onSuccess parses data as an object, and parseDoctors turns the onList and offList
 * arrays into DoctorBean objects. Any JsonException ends in sendDataError instead of a partial
 * map.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;

/**
 * The doctors of an organisation who serve one consult type (5 pharmacists, 6 family doctor
 * team). The result map holds "tel" and "serviceExp" (the service's phone and note, "" when
 * none) and "onList" and "offList" (the online and the offline doctors).
 */
public class DoctorListTask extends HttpTask<Map<String, Object>> {

    public DoctorListTask(Context context, int type) {
        super(context, "ip_port", "api-web/", "v34/patient/org/consultDoctors");
        // The type is fixed per instance, so each consult type needs its own task.
        putIntParam("type", type);
    }

    public void setOrgId(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("tel", JsonUtils.getString(json, "tel"));
            result.put("serviceExp", JsonUtils.getString(json, "serviceExp"));
            result.put("onList", parseDoctors(JsonUtils.getJsonArray(json, "onList")));
            result.put("offList", parseDoctors(JsonUtils.getJsonArray(json, "offList")));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    private static List<DoctorBean> parseDoctors(JsonArray array) {
        List<DoctorBean> doctors = new ArrayList<>();
        // A missing array arrives as null and yields an empty list instead of an exception, so a
        // reply without offList still succeeds with an empty offList.
        for (int i = 0; array != null && i < array.length(); i++) {
            JsonObject item = JsonUtils.getJsonObjectAt(array, i);
            DoctorBean doctor = new DoctorBean();
            doctor.setId(JsonUtils.getString(item, "id"));
            doctor.setName(JsonUtils.getString(item, "name"));
            doctor.setAvatar(JsonUtils.getString(item, "avatar"));
            doctor.setImid(JsonUtils.getString(item, "imid"));
            doctor.setRoomName(JsonUtils.getString(item, "roomName"));
            doctor.setHospitalName(JsonUtils.getString(item, "hospitalName"));
            doctor.setProvince(JsonUtils.getString(item, "province"));
            doctor.setCity(JsonUtils.getString(item, "city"));
            // The online flag defaults to false when the item has no online field.
            doctor.setOnline(item.optBoolean("online", false));
            doctors.add(doctor);
        }
        return doctors;
    }
}
