/*
 * Loads VIP doctors with no parameters. onSuccess parses the data array straight into DoctorBean
 * objects through listFromJson, unlike DoctorListTask, which copies fields by hand.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * VIP医生: the doctors the patient holds a membership package of, each with it (getMyPackage).
 */
public class VipDoctorService extends HttpTask<List<DoctorBean>> {

    public VipDoctorService(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/vips");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
