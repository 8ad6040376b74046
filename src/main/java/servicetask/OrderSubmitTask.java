/*
 * Submits an order from two groups of parameters. setOrderParams puts the service object, the
 * business type, the sub type, the source and the chosen service's id, and setExtraParams puts the
 * business extras. onSuccess copies four string fields of the data object into the result map.
 * handleResult passes the server's failure code on as a number.
 */
package servicetask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.OrderServiceBean;

/**
 * 提交订单: creates an order for the chosen service option. The result holds "orderId", "hasPay"
 * ("1" = nothing to pay), "leaveMessage" and "appointment"; failure codes are the server's
 * (2002: the option is no longer offered).
 */
public class OrderSubmitTask extends HttpTask<Map<String, String>> {

    public OrderSubmitTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/submit");
    }

    public void setOrderParams(String serviceObjId, int bizType, String subBizType, String sourceId,
                               OrderServiceBean service) {
        putParam("serviceObjId", serviceObjId);
        putIntParam("bizType", bizType);
        putParam("subBizType", subBizType);
        putParam("sourceId", sourceId);
        // Only the service id is read from the OrderServiceBean, and service must not be null, or
        // getServiceId throws here.
        putParam("serviceId", service.getServiceId());
    }

    /** What the business adds to the order: a link, a text, a record id, a booking, a reservation. */
    public void setExtraParams(String bizUrl, String bizContent, String infoId, String appointmentInfo,
                               String reserveInfo) {
        putParam("bizUrl", bizUrl);
        putParam("bizContent", bizContent);
        putParam("infoId", infoId);
        putParam("appointmentInfo", appointmentInfo);
        putParam("reserveInfo", reserveInfo);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, String> result = new HashMap<>();
            // All four keys are read the same way, so adding a field to the result only means
            // adding its name to this array.
            for (String key : new String[]{"orderId", "hasPay", "leaveMessage", "appointment"}) {
                result.put(key, JsonUtils.getString(json, key));
            }
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // The code string goes through StringUtils.parseInt with ERROR_CODE as the fallback
        // argument. Unlike DoctorDetailRequest, which keeps only 2002, every numeric code reaches
        // the caller: "2002" arrives as 2002.
        sendFailure(sysTime, message, StringUtils.parseInt(code, ERROR_CODE));
    }
}
