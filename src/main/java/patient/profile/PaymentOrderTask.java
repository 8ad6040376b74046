/*
 * Pages through payments: setLastOrderId sends where the page starts, and onSuccess splits the
 * data object into the balance, the avatar and the list, all in one map.
 */
package patient.profile;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.PaymentOrder;

/**
 * One page (20) of the patient's payments, newest first, after the order lastOrderId ("" = the
 * first page). The result holds "patientAccount" (the balance), "headSculpture" (the avatar) and
 * "orderList" (List of PaymentOrder).
 */
public class PaymentOrderTask extends HttpTask<Map<String, Object>> {

    public PaymentOrderTask(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/payment/list");
    }

    public void setLastOrderId(String lastOrderId) {
        putParam("lastOrderId", lastOrderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            // The balance is kept as the text the server sent, not converted to a number.
            result.put("patientAccount", JsonUtils.getString(json, "patientAccount"));
            result.put("headSculpture", JsonUtils.getString(json, "headSculpture"));
            // The nested array is written back to text with String.valueOf and parsed again into
            // PaymentOrder items by JsonUtils.listFromJson.
            result.put("orderList", JsonUtils.listFromJson(String.valueOf(JsonUtils.getJsonArray(json, "orderList")), PaymentOrder.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            // A malformed reply ends as a failure carrying the exception's message and ERROR_CODE.
            sendFailure(sysTime, e.getMessage(), ERROR_CODE);
        }
    }
}
