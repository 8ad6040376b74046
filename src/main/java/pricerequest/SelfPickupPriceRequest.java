/*
 * Asks for the prices of an order the patient collects. setParams supplies the order, its business
 * type and the medicine form, and the reply is parsed into a Prescription that carries the prices.
 */
package pricerequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/** The prices of an order (bizId of bizType, 27 = prescription) picked up by the patient. */
public class SelfPickupPriceRequest extends HttpTask<Prescription> {

    public SelfPickupPriceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/selfPrice");
    }

    public void setParams(String bizId, int bizType, int medicineForm) {
        putParam("bizId", bizId);
        putIntParam("bizType", bizType);
        // The medicine form is sent under the key "ext", not under its own name.
        putIntParam("ext", medicineForm);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class));
    }
}
