/*
 * Loads the hospitals of an area. setAreaId puts the area id, and onSuccess parses the data array
 * straight into HospitalBean objects with listFromJson, in the server's order.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.HospitalBean;

/**
 * 医院列表: the hospitals of a city.
 */
public class HospitalListTask extends HttpTask<List<HospitalBean>> {

    public HospitalListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/hospital/list");
    }

    public void setAreaId(String areaId) {
        putParam("areaId", areaId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, HospitalBean.class));
    }
}
