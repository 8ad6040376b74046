/*
 * Loads followed doctors one page at a time. setPage puts the page number, and onSuccess parses
 * the data array into DoctorBean objects.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * 关注的医生: a page (20) of the doctors the patient follows.
 */
public class DoctorListService extends HttpTask<List<DoctorBean>> {

    public DoctorListService(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/follows");
    }

    public void setPage(int pageNo) {
        // The page number is sent as text through putParam, not through putIntParam as the int
        // parameters elsewhere are.
        putParam("pageNo", String.valueOf(pageNo));
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
