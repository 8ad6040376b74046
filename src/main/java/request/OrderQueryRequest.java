/*
 * Queries a recharge order by orderId. onSuccess is not overridden and the result type is Void, so
 * the reply's data is never parsed here.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Asks the server for the state of a recharge order after the channel reported it paid. */
public class OrderQueryRequest extends HttpTask<Void> {

    public OrderQueryRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/account/recharge/query");
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }
}
