/*
 * Lists an organisation's service packages: setParams sends the flag choosing bought or offered
 * packages together with orgId and orgName, and onSuccess maps the data array onto ServicePackage
 * items.
 */
package orgpackage;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.ServicePackage;
import http.HttpTask;

/**
 * 机构服务包列表: with flag "1" the packages the patient bought (status 1 in use, 2 expired,
 * 3 used up), with "0" the packages still on offer.
 */
public class ServicePkgRequest extends HttpTask<List<ServicePackage>> {

    public ServicePkgRequest(Context context) {
        super(context, "ip_port", "api-web/", "v30/patient/servicePkg/list");
    }

    public void setParams(String flag, String orgId, String orgName) {
        putParam("flag", flag);
        putParam("orgId", orgId);
        putParam("orgName", orgName);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, ServicePackage.class));
    }
}
