/*
 * Loads the state history of one order: setParams supplies the orderId, and onSuccess maps the
 * data array onto TieredMedicalStateBean items in the order the server sends them.
 */
package ordertask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.TieredMedicalStateBean;
import http.HttpTask;

/**
 * 订单状态: the state history of one order, oldest first.
 */
public class OrderStatusTask extends HttpTask<List<TieredMedicalStateBean>> {

    public OrderStatusTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/states");
    }

    public void setParams(String orderId) {
        putParam("orderId", orderId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, TieredMedicalStateBean.class));
    }
}
