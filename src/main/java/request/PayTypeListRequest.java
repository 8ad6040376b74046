/*
 * Lists pay types. setParams puts the business type as an int parameter and the organisation id as
 * a string, and onSuccess parses the data array into PayType objects.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.PayType;
import http.HttpTask;

/** The ways to pay offered for a business type (0 = recharge) at an organisation ("" = none). */
public class PayTypeListRequest extends HttpTask<List<PayType>> {

    public PayTypeListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/payType/list");
    }

    public void setParams(int bizType, String orgId) {
        putIntParam("bizType", bizType);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The data is a JSON array, and each element becomes one PayType in the server's order.
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, PayType.class));
    }
}
