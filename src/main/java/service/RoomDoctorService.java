/*
 * Loads the doctors of one hospital room a page at a time. setParams puts the page number with the
 * hospital and room ids, and onSuccess parses the data array into DoctorBean objects.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * 科室医生: a page (20) of the doctors of one room of a hospital.
 */
public class RoomDoctorService extends HttpTask<List<DoctorBean>> {

    public RoomDoctorService(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/room/doctors");
    }

    public void setParams(int pageNo, String hospitalId, String roomId) {
        // pageNo goes out as a string through putParam, the same way DoctorListService sends its
        // page.
        putParam("pageNo", String.valueOf(pageNo));
        putParam("hospitalId", hospitalId);
        putParam("roomId", roomId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
