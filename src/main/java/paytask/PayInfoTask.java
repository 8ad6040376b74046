/*
 * Loads the payment proposal for one order: setParams sends orderId, and onSuccess maps the data
 * object onto a PayType describing the preselected way.
 */
package paytask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import bean.PayType;
import http.HttpTask;

/**
 * 支付信息: how the server proposes to pay an order, the pay sheet's preselected way ("balance"
 * while the balance covers the order, else the first outside channel).
 */
public class PayInfoTask extends HttpTask<PayType> {

    public PayInfoTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/payInfo");
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The choice between balance and channel is made by the server; this class only passes it
        // through.
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PayType.class));
    }
}
