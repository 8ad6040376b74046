package orgpackage;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import bean.ServicePackage;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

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
        try {
            JsonArray array = new JsonArray(data);
            List<ServicePackage> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                ServicePackage pkg = new ServicePackage();
                pkg.setId(JsonUtils.getString(item, "id"));
                pkg.setOrgId(JsonUtils.getString(item, "orgId"));
                pkg.setPkgName(JsonUtils.getString(item, "pkgName"));
                pkg.setIntro(JsonUtils.getString(item, "intro"));
                pkg.setImgUrl(JsonUtils.getString(item, "imgUrl"));
                pkg.setStatus(JsonUtils.getString(item, "status"));
                pkg.setValidDays(JsonUtils.getString(item, "validDays"));
                pkg.setPrice(JsonUtils.getString(item, "price"));
                pkg.setBuyPkgId(JsonUtils.getString(item, "buyPkgId"));
                JsonArray ids = JsonUtils.getJsonArray(item, "serviceIds");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    pkg.getServiceIds().add(ids.optInt(j, 0));
                }
                list.add(pkg);
            }
            sendSuccess(sysTime, msg, list);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
