/*
 * Asks the server what delivery costs for an order sent to a saved address, and parses the reply
 * into a Prescription bean that carries the prices. setParams only forwards to addParams, so
 * either name fills the same four parameters.
 */
package addressapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/**
 * The delivery price of an order (bizId of bizType, e.g. a prescription, 27) to an address;
 * ext is the business's extra choice (the prescription's medicine form). The result holds the
 * prices.
 */
public class ExpressPriceRequest extends HttpTask<Prescription> {

    public ExpressPriceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/express/price");
    }

    public void addParams(String bizId, int bizType, String addressId, int ext) {
        putParam("bizId", bizId);
        // bizType and ext go through putIntParam, while the two ids go through putParam as
        // strings.
        putIntParam("bizType", bizType);
        putParam("addressId", addressId);
        putIntParam("ext", ext);
    }

    public void setParams(String bizId, int bizType, String addressId, int ext) {
        addParams(bizId, bizType, addressId, ext);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class));
    }
}
