/*
 * Loads the health record home screen; no parameters are set. onSuccess splits the reply's data
 * object into the patient card, a list of records and a list of advice, parses each into its own
 * type, and stores each under the same key it had in the JSON.
 */
package recordrequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.ConsultAdvice;
import model.PhysicalCheckRecord;
import model.UserBean;

/**
 * 健康档案首页: the patient's card ("userBean"), the abnormal records ("recordList") and the
 * medical advice ("adviceList").
 */
public class GetHealthRecordHomeTask extends HttpTask<Map<String, Object>> {

    public GetHealthRecordHomeTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/healthInfo/home");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            // Each part is first read as a JSON value, so a null one can be caught before it is
            // parsed.
            JsonObject user = JsonUtils.getJsonObject(json, "userBean");
            JsonArray records = JsonUtils.getJsonArray(json, "recordList");
            JsonArray advices = JsonUtils.getJsonArray(json, "adviceList");
            Map<String, Object> result = new HashMap<>();
            // A null part is replaced by "{}" or "[]". The map then still gets a UserBean and two
            // lists, which may be empty, when the server leaves parts out.
            result.put("userBean", JsonUtils.fromJson(user == null ? "{}" : user.toString(), UserBean.class));
            result.put("recordList", JsonUtils.listFromJson(records == null ? "[]" : records.toString(), PhysicalCheckRecord.class));
            result.put("adviceList", JsonUtils.listFromJson(advices == null ? "[]" : advices.toString(), ConsultAdvice.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
