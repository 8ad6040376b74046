/*
 * Asks the server for an organisation's short name and delivers it as this task's String result.
 * loadOrgName only stores the request parameters. When the response arrives, onSuccess parses the
 * data JSON into an OrgBean and sends its short name, or "" when parsing gives null.
 */
package common;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.OrgBean;

/** The name of an organisation (for the screen of one of its services: funcCode, bizType). */
public class OrgNameTask extends HttpTask<String> {

    public OrgNameTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/org/name");
    }

    public void loadOrgName(String orgId, int funcCode, int bizType) {
        putParam("orgId", orgId);
        putIntParam("funcCode", funcCode);
        putIntParam("bizType", bizType);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        OrgBean org = JsonUtils.fromJson(data, OrgBean.class);
        sendSuccess(sysTime, msg, org == null ? "" : org.getShortName());
    }
}
