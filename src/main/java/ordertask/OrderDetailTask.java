/*
 * Loads one order by id and maps the reply's data object onto an OrderBean with
 * JsonUtils.fromJson.
 */
package ordertask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.OrderBean;

/**
 * 订单详情: one order of the patient.
 */
public class OrderDetailTask extends HttpTask<OrderBean> {

    public OrderDetailTask(Context context) {
        this(context, "v21/patient/order/detail");
    }

    /**
     * Lets subclasses such as OrderCancelTask keep this orderId parameter and OrderBean parsing
     * while calling another path.
     */
    protected OrderDetailTask(Context context, String path) {
        super(context, "ip_port", "api-web/", path);
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, OrderBean.class));
    }
}
