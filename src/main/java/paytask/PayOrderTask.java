/*
 * Pays a bill: setParams sends the bill type as an int with id and payType. onSuccess hands back
 * the data JSON text unparsed, leaving the caller to read orderStatus or start the channel.
 */
package paytask;

import android.content.Context;

import http.HttpTask;

/**
 * 支付订单: pays a bill (type 1 = an order, id its orderId) one way. "balance" pays it from the
 * patient's balance at once; an outside channel's key gets what the channel is started with. The
 * result is the reply's JSON text: "orderStatus" ("1" = paid), "tn", "orderString", "url".
 */
public class PayOrderTask extends HttpTask<String> {

    public PayOrderTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/pay");
    }

    public void setParams(int type, String id, String payType) {
        // type goes out as an int parameter, for example 1 for an order.
        putIntParam("type", type);
        putParam("id", id);
        putParam("payType", payType);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
