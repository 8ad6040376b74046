/*
 * Loads the product list of the organisation given to setParams. onSuccess takes the reply's data
 * object apart into a map that holds the organisation's note as a string and the products as a
 * list of PackageBean.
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
 * 健康产品列表: the organisation's products (packages), each marked bought or not. The map holds
 * "proDesc" (the organisation's note on its products) and "list".
 */
public class ProductListRequest extends HttpTask<Map<String, Object>> {

    public ProductListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v23/patient/product/list");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // If the data is not a JSON object, no map is sent; sendDataError reports the
        // JsonException with the server time.
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("proDesc", JsonUtils.getString(json, "proDesc"));
            result.put("list", JsonUtils.listFromJson(JsonUtils.getString(json, "list"), PackageBean.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
