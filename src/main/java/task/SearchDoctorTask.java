/*
 * Searches doctors by keyword within one organisation. setParams puts the three values, and
 * onSuccess reads the response data as a JSON list of DoctorBean.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * 搜索医生: a page (20) of the doctors whose name, expertise or hospital holds the keyword, of one organisation ("" or "0" = all).
 */
public class SearchDoctorTask extends HttpTask<List<DoctorBean>> {

    public SearchDoctorTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/search/doctors");
    }

    public void setParams(int pageNo, String keyword, String orgId) {
        // Unlike SearchOrgTask, pageNo is sent as text through putParam, and no pageSize is sent,
        // so the page length is whatever the server uses.
        putParam("pageNo", String.valueOf(pageNo));
        putParam("keyword", keyword);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
