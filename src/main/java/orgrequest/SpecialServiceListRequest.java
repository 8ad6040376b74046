/*
 * Lists an organisation's special services: setParams sends the orgId, and onSuccess reads the
 * data as a JSON array and builds each item with SpecialService.fromJson.
 */
package orgrequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import model.SpecialService;

/**
 * 特色服务列表: the special services of an organisation.
 */
public class SpecialServiceListRequest extends HttpTask<List<SpecialService>> {

    public SpecialServiceListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/specialService/list");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonArray array = new JsonArray(data);
            List<SpecialService> services = new ArrayList<>();
            // Items are added in array order; an empty array gives an empty list and still
            // succeeds.
            for (int i = 0; i < array.length(); i++) {
                services.add(SpecialService.fromJson(JsonUtils.getJsonObjectAt(array, i)));
            }
            sendSuccess(sysTime, msg, services);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
