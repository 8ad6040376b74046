/*
 * Loads the reservation home for one organisation: setOrgId sends orgId, and onSuccess maps the
 * whole data object onto a single ReserveServiceInfo holding both the reservations and the usable
 * packages.
 */
package orgreserve;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import bean.ReserveServiceInfo;
import http.HttpTask;

/**
 * 预约服务首页: the patient's latest reservations at the organisation and the packages bought
 * there that reservations can be made with.
 */
public class ReserveServiceRequest extends HttpTask<ReserveServiceInfo> {

    public ReserveServiceRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/home");
    }

    public void setOrgId(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, ReserveServiceInfo.class));
    }
}
