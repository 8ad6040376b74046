/*
 * Pages through reservations. setParams names the organisation and the last reservation already
 * shown, and the reply array becomes ReserveBean objects. ReserveBean's reserveId defaults to an
 * empty string, the same value that asks for the first page.
 */
package api;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.ReserveBean;
import http.HttpTask;

/**
 * 预约列表: the patient's reservations at the organisation, newest first, 20 a page after the
 * reservation whose id is given ("" = the first page).
 */
public class ReserveListLoader extends HttpTask<List<ReserveBean>> {

    public ReserveListLoader(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/list");
    }

    public void setParams(String orgId, String lastReserveId) {
        putParam("orgId", orgId);
        putParam("reserveId", lastReserveId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, ReserveBean.class));
    }
}
