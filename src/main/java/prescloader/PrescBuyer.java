/*
 * Sends a prescription purchase and routes the server's special reply codes. setParams must come
 * first. setBuyCallback is optional but decides how codes "04" and "05" and parse failures are
 * delivered. parseResponse checks the code itself and hands every other code to
 * super.parseResponse.
 */
package prescloader;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/**
 * Buys a prescription at the prices the patient saw. The server answers with the new unpaid
 * order (result: its id), or: "02" a medicine has no price (failure 2002), "03" the medicines
 * can't all be supplied (2003), "04" the prices changed (BuyCallback.onPriceChanged with the new
 * prices), "05" already bought (BuyCallback.onOrderCreated with that order); other failures 2001.
 */
public class PrescBuyer extends HttpTask<String> {
    private BuyCallback buyCallback;

    public PrescBuyer(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/buy");
    }

    public void setParams(Prescription presc, boolean medicineFormChecked) {
        putParam("prescId", presc.getPrescId());
        // ext carries the medicine form only when the patient ticked it; otherwise 0 is sent.
        putIntParam("ext", medicineFormChecked ? presc.getMedicineForm() : 0);
        putParam("bySelf", presc.getAddress().getBySelf());
        putParam("addressId", presc.getAddress().getAddressId());
        // The total the patient saw is sent, and the server compares it to answer "04" when the
        // prices have since changed.
        putParam("totlePrice", presc.getTotlePrice());
    }

    public void setBuyCallback(BuyCallback buyCallback) {
        this.buyCallback = buyCallback;
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class).getOrderId());
    }

    @Override
    protected void parseResponse(String code, String data, String sysTime, String msg) {
        // Without a callback, "04" and "05" get no special handling: they fail the "02" and "03"
        // tests too and go to super.parseResponse.
        if ("04".equals(code) && buyCallback != null) {
            buyCallback.onPriceChanged(sysTime, JsonUtils.fromJson(data, Prescription.class));
        } else if ("05".equals(code) && buyCallback != null) {
            buyCallback.onOrderCreated(sysTime, JsonUtils.fromJson(data, Prescription.class).getOrderId());
        } else if ("02".equals(code)) {
            sendFailure(sysTime, msg, 2002);
        } else if ("03".equals(code)) {
            sendFailure(sysTime, msg, 2003);
        } else {
            super.parseResponse(code, data, sysTime, msg);
        }
    }

    @Override
    protected void onParseFailed(String code, String data, String sysTime, String errorMsg) {
        // With a callback set, a reply that can't be parsed goes to onBuyFail with ERROR_CODE
        // instead of to the base handling.
        if (buyCallback != null) {
            buyCallback.onBuyFail(sysTime, errorMsg, ERROR_CODE);
        } else {
            super.onParseFailed(code, data, sysTime, errorMsg);
        }
    }

    public interface BuyCallback {
        void onBuyFail(String sysTime, String message, int errCode);

        void onPriceChanged(String sysTime, Prescription result);

        void onOrderCreated(String sysTime, String orderId);
    }
}
