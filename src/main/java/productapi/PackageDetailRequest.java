/*
 * Loads one product together with the patient's uses of it. setParams supplies the organisation
 * and the product, onSuccess splits the reply's data object into two entries under fixed map keys,
 * and handleResult maps the failure codes.
 */
package productapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.PackageBean;

/**
 * 健康产品详情: one product of the organisation ("bean") and the patient's uses of it ("list" of
 * {useTime, content}). Code 2002: the product is no longer offered.
 */
public class PackageDetailRequest extends HttpTask<Map<String, Object>> {

    public PackageDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v23/patient/product/detail");
    }

    public void setParams(String orgId, String packageId) {
        putParam("orgId", orgId);
        putParam("packageId", packageId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The "bean" and "list" fields are read back as JSON text and parsed separately. If the
        // data is malformed, sendDataError is called and no partial map is sent.
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("bean", JsonUtils.fromJson(JsonUtils.getString(json, "bean"), PackageBean.class));
            // Each use stays a raw HashMap keyed by the JSON field names, not a typed bean.
            result.put("list", JsonUtils.listFromJson(JsonUtils.getString(json, "list"), HashMap.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Only "2002" keeps its number; every other code becomes ERROR_CODE.
        sendFailure(sysTime, message, "2002".equals(code) ? 2002 : ERROR_CODE);
    }
}
