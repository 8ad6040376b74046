/*
 * Lists where one service of a bought package can be used: setParams sends the package id, the
 * purchase id and the service id, and onSuccess maps the data array onto ServicePkgItem entries.
 */
package pkgrequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.ServicePkgInfo.ServicePkgItem;

/**
 * 服务包子项医院: the hospitals offering one service of a package, with price and the uses left
 * of the patient's purchase ("-1" no limit).
 */
public class ReservePkgRequest extends HttpTask<List<ServicePkgItem>> {

    public ReservePkgRequest(Context context) {
        super(context, "ip_port", "api-web/", "v30/patient/servicePkg/items");
    }

    public void setParams(String pkgId, String buyPkgId, String serviceId) {
        putParam("pkgId", pkgId);
        putParam("buyPkgId", buyPkgId);
        putParam("serviceId", serviceId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // Each item's remaining uses arrive as given, with "-1" standing for no limit, so the
        // value is not always a count.
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, ServicePkgItem.class));
    }
}
