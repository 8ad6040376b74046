/*
 * Loads one special service of an organisation: setParams sends orgId and serviceId, and onSuccess
 * builds a SpecialService from the data object with SpecialService.fromJson.
 */
package orgrequest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.SpecialService;

/**
 * 特色服务详情: one special service with its doctors; the result map holds "specialService".
 */
public class SpecialServiceDetailRequest extends HttpTask<Map<String, Object>> {

    public SpecialServiceDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/specialService/detail");
    }

    public void setParams(String orgId, String serviceId) {
        putParam("orgId", orgId);
        putParam("serviceId", serviceId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // A JsonException from reading data or from SpecialService.fromJson is reported through
        // sendDataError instead of a success.
        try {
            Map<String, Object> result = new HashMap<>();
            // The single entry keeps the result a map, so callers read it by the key
            // "specialService" and cast it.
            result.put("specialService", SpecialService.fromJson(new JsonObject(data)));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
