package ordertask;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.OrderBean;

/**
 * 订单详情: one order of the patient.
 */
public class OrderDetailTask extends HttpTask<OrderBean> {

    public OrderDetailTask(Context context) {
        this(context, "v21/patient/order/detail");
    }

    protected OrderDetailTask(Context context, String path) {
        super(context, "ip_port", "api-web/", path);
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            sendSuccess(sysTime, msg, new OrderBean(new JsonObject(data)));
        } catch (JsonException e) {
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
