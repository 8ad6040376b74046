/*
 * Loads an organisation's visit service. setParams puts orgId, and onSuccess reads data as a JSON
 * object. Each entry of its list array becomes a DoctorBean, and intro is kept as a string, both
 * stored in the result map passed to sendSuccess.
 */
package visit;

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
 * 到诊服务: the organisation's visit service; the result map holds "intro" (its text) and "list"
 * (the patient's team doctors there).
 */
public class VisitServiceRequest extends HttpTask<Map<String, Object>> {

    public VisitServiceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v27/patient/visit/service");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            JsonArray array = JsonUtils.getJsonArray(json, "list");
            List<DoctorBean> doctors = new ArrayList<>();
            // A missing list array gives an empty doctor list, so callers can always cast "list"
            // to a List without a null check.
            for (int i = 0; array != null && i < array.length(); i++) {
                doctors.add(DoctorBean.fromJson(JsonUtils.getJsonObjectAt(array, i)));
            }
            Map<String, Object> result = new HashMap<>();
            result.put("intro", JsonUtils.getString(json, "intro"));
            result.put("list", doctors);
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            // Invalid JSON is reported through sendDataError, and sendSuccess is then never
            // called.
            sendDataError(sysTime, e);
        }
    }
}
