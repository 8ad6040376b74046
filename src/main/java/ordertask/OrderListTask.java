/*
 * Fetches one page of orders: setParams must be called first, and onSuccess maps the data array
 * onto OrderBean items.
 */
package ordertask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.OrderBean;

/**
 * 订单列表: one page of 20 of the patient's orders, newest first, those of one status or all.
 */
public class OrderListTask extends HttpTask<List<OrderBean>> {

    public OrderListTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/list");
    }

    /**
     * @param status      "0" unpaid, "1" paid, "2" cancelled or refunded, "99" done; null or ""
     *                    for all
     * @param lastOrderId the last order of the previous page, "" for the first page
     */
    public void setParams(String status, String lastOrderId) {
        putParam("status", status);
        putParam("lastOrderId", lastOrderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // To read the next page, the caller sends the id of this list's last OrderBean as
        // lastOrderId of the next request.
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, OrderBean.class));
    }
}
