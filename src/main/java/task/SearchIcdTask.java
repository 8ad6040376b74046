/*
 * Searches diseases by keyword, optionally limited to one organisation. setParams puts the page,
 * keyword and orgId, and onSuccess reads the response data as a JSON list of IcdBean.
 */
package task;

import android.content.Context;

import bean.IcdBean;
import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;

/**
 * 搜索疾病: a page (20) of the diseases whose name or code holds the keyword and that doctors of the organisation ("" or "0" = all) treat.
 */
public class SearchIcdTask extends HttpTask<List<IcdBean>> {

    public SearchIcdTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/search/icds");
    }

    public void setParams(int pageNo, String keyword, String orgId) {
        // pageNo goes out as text, and no page size is sent.
        putParam("pageNo", String.valueOf(pageNo));
        putParam("keyword", keyword);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, IcdBean.class));
    }
}
