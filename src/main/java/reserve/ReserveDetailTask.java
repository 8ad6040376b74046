/*
 * Loads one reservation. setParams puts reserveId before the request runs, and onSuccess parses
 * the reply's data, a single JSON object, into one ReserveBean.
 */
package reserve;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import bean.ReserveBean;
import http.HttpTask;

/**
 * 预约详情: one reservation of the patient as the server holds it now.
 */
public class ReserveDetailTask extends HttpTask<ReserveBean> {

    public ReserveDetailTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/detail");
    }

    public void setParams(String reserveId) {
        putParam("reserveId", reserveId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, ReserveBean.class));
    }
}
