/*
 * Sends the chosen hospital's reservation item, service id, price and org id to the order-service
 * endpoint, then turns the reply into a map that callers read by key. Parsing failures are
 * reported through sendDataError instead of escaping onSuccess.
 */
package order;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.OrderServiceBean;

/**
 * 预约服务下单项: the order option of a reservation at the hospital chosen. The map holds
 * "serviceName" and "orderServiceBean".
 */
public class ReserveOrderServiceTask extends HttpTask<Map<String, Object>> {

    public ReserveOrderServiceTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/orderService");
    }

    /**
     * serviceId goes through putIntParam while the others are text; call this before the task runs
     * so the request carries all four values.
     */
    public void setParams(String reservationItemBuyId, int serviceId, String price, String orgId) {
        putParam("reservationItemBuyId", reservationItemBuyId);
        putIntParam("serviceId", serviceId);
        putParam("price", price);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("serviceName", JsonUtils.getString(json, "serviceName"));
            // orderServiceBean is read as a string and then parsed a second time into
            // OrderServiceBean, so the reply must hold it as JSON text.
            result.put("orderServiceBean", JsonUtils.fromJson(JsonUtils.getString(json, "orderServiceBean"), OrderServiceBean.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
