/*
 * Fetches a single count, and the reply's data is plain text rather than JSON.
 */
package ordertask;

import android.content.Context;

import http.HttpTask;

/** The number of the patient's unpaid orders, shown on the "me" tab's badge. */
public class OrderCountTask extends HttpTask<Integer> {

    public OrderCountTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/count");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // Integer.parseInt needs data such as "3", which gives 3; any other text throws
        // NumberFormatException here.
        sendSuccess(sysTime, msg, Integer.parseInt(data));
    }
}
