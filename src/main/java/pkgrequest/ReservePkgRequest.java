package pkgrequest;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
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
        try {
            JsonArray array = new JsonArray(data);
            List<ServicePkgItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                list.add(new ServicePkgItem(JsonUtils.getString(item, "hospitalName"),
                        JsonUtils.getString(item, "price"), JsonUtils.getString(item, "count")));
            }
            sendSuccess(sysTime, msg, list);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
