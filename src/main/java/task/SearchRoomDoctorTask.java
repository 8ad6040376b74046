/*
 * Lists the doctors of the rooms with a given name, one page at a time. onSuccess reads the
 * response data as a JSON list of DoctorBean.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorBean;

/**
 * 科室医生: a page (20) of the doctors of the rooms with this name.
 */
public class SearchRoomDoctorTask extends HttpTask<List<DoctorBean>> {

    public SearchRoomDoctorTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/search/roomDoctors");
    }

    public void setParams(int pageNo, String roomName) {
        // pageNo goes out as text, and no page size or organisation is sent.
        putParam("pageNo", String.valueOf(pageNo));
        putParam("roomName", roomName);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
