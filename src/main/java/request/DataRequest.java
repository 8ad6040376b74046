/*
 * Fetches the pay channels for a service before payment. setParams supplies the service, business
 * type, source and optional price, onSuccess unpacks the data object into a map of lists, text and
 * a balance, and handleResult keeps the server's numeric failure code.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.StringUtils;

import java.util.HashMap;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.PayTypeBean;

/**
 * 支付渠道: the channels a service of a business type can be paid through. The result holds
 * "payAvailItemList" and "payNoAvailItemList" (ArrayList of PayTypeBean), "content" (the
 * service's pay notes) and "patientAccount" (the patient's balance, a Float). Failure codes are
 * the server's: 2001 refused with a message, 2002 nothing to pay.
 */
public class DataRequest extends HttpTask<HashMap<String, Object>> {

    public DataRequest(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/pay/channels");
    }

    /** The price may be null: the server then takes the service's own. */
    public void setParams(String serviceObjId, int bizType, String sourceId, String price) {
        putParam("serviceObjId", serviceObjId);
        putIntParam("bizType", bizType);
        putParam("sourceId", sourceId);
        putParam("price", price);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            HashMap<String, Object> result = new HashMap<>();
            // Both channel lists are read back as JSON text and parsed separately into PayTypeBean
            // lists.
            result.put("payAvailItemList", JsonUtils.listFromJson(JsonUtils.getString(json, "payAvailItemList"), PayTypeBean.class));
            result.put("payNoAvailItemList", JsonUtils.listFromJson(JsonUtils.getString(json, "payNoAvailItemList"), PayTypeBean.class));
            result.put("content", JsonUtils.getString(json, "content"));
            // The balance arrives as text and is parsed to a Float with 0f as the fallback; for
            // example, "12.50" gives 12.5f.
            result.put("patientAccount", StringUtils.parseFloat(JsonUtils.getString(json, "patientAccount"), 0f));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // A numeric code passes straight through, so "2001" gives 2001. ERROR_CODE is the default
        // passed to parseInt for a code it can't read.
        sendFailure(sysTime, message, StringUtils.parseInt(code, ERROR_CODE));
    }
}
