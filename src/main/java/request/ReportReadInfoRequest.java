/*
 * Loads an organisation's report-reading info for orgId and packs the reply into a map with two
 * keys. onSuccess parses data as a JSON object. It keeps introduct as a string and turns list into
 * PhysicalCheckRecord objects. A parse failure goes to sendDataError.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.PhysicalCheckRecord;

/**
 * 报告解读服务: the organisation's introduction of its report reading ("introduct") and the
 * patient's records ("list").
 */
public class ReportReadInfoRequest extends HttpTask<Map<String, Object>> {

    public ReportReadInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reportRead/info");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("introduct", JsonUtils.getString(json, "introduct"));
            // The list value is first taken as text through getString, then parsed as an array by
            // listFromJson.
            result.put("list", JsonUtils.listFromJson(JsonUtils.getString(json, "list"), PhysicalCheckRecord.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
