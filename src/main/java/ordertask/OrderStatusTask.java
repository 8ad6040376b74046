package ordertask;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.TieredMedicalStateBean;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;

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
        try {
            sendSuccess(sysTime, msg, JsonUtils.toList(new JsonArray(data), TieredMedicalStateBean::new));
        } catch (JsonException e) {
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
