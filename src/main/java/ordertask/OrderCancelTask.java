/*
 * Reuses OrderDetailTask's orderId parameter and OrderBean parsing, only sending the request to
 * the cancel path.
 */
package ordertask;

import android.content.Context;

/**
 * 取消订单: cancels an unpaid order; the reply is the order as it now stands.
 */
public class OrderCancelTask extends OrderDetailTask {

    public OrderCancelTask(Context context) {
        super(context, "v21/patient/order/cancel");
    }
}
