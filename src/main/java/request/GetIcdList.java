/*
 * Loads the disease list, with no parameters set, and parses the reply's data as a JSON list of
 * IcdBean, handed on with the server time and message.
 */
package request;

import android.content.Context;

import bean.IcdBean;
import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;

/**
 * 疾病列表: the diseases a doctor can be found by.
 */
public class GetIcdList extends HttpTask<List<IcdBean>> {

    public GetIcdList(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/icd/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, IcdBean.class));
    }
}
