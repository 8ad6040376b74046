/*
 * Lists the patient's organisation accounts. There are no parameters, and onSuccess reads the
 * response data as a JSON list of OrgAccount.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.OrgAccount;

/** The patient's accounts at organisations. */
public class OrgAccountTask extends HttpTask<List<OrgAccount>> {

    public OrgAccountTask(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/orgAccount/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, OrgAccount.class));
    }
}
