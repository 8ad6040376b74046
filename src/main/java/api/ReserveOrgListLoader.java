/*
 * Unpacks one reply object into a map, so the caller gets the pricing mode, the whole-package
 * price and count, and the hospitals together. All four keys are put whatever the type is.
 */
package api;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.ReserveOrgInfo;

/**
 * 预约医院列表: the hospitals offering one service of a bought package. The map holds "type"
 * (Integer, 1 = one price and limit for the whole package, in "wholePrice" and "wholeCount") and
 * "list" (the hospitals).
 */
public class ReserveOrgListLoader extends HttpTask<Map<String, Object>> {

    public ReserveOrgListLoader(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/orgList");
    }

    public void setParams(int serviceId, String orgId, String buyPkgId) {
        putIntParam("serviceId", serviceId);
        putParam("orgId", orgId);
        putParam("buyPkgId", buyPkgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            // The keys are fixed, and callers cast each value: type to Integer, wholePrice and
            // wholeCount to String, and list to a List of ReserveOrgInfo.
            Map<String, Object> result = new HashMap<>();
            result.put("type", JsonUtils.getInt(json, "type"));
            result.put("wholePrice", JsonUtils.getString(json, "wholePrice"));
            result.put("wholeCount", JsonUtils.getString(json, "wholeCount"));
            // The list is read back as a string from the nested value and then parsed a second
            // time into beans.
            result.put("list", JsonUtils.listFromJson(JsonUtils.getString(json, "list"), ReserveOrgInfo.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            // Any JSON error discards the partly filled map and reports a data error instead, so
            // no half-built result reaches the callback.
            sendDataError(sysTime, e);
        }
    }
}
