/*
 * Finds the doctors who treat a disease, matched by icdName and optionally limited to an
 * organisation. onSuccess reads the response data as a JSON list of DoctorBean.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * 疾病相关医生: a page (20) of the doctors who treat the disease, of one organisation ("" or "0" = all).
 */
public class SearchIcdDoctorTask extends HttpTask<List<DoctorBean>> {

    public SearchIcdDoctorTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/search/icdDoctors");
    }

    public void setParams(int pageNo, String icdName, String orgId) {
        // pageNo goes out as text, and no page size is sent.
        putParam("pageNo", String.valueOf(pageNo));
        putParam("icdName", icdName);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
