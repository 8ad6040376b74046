/*
 * Lists the doctors of one room for the visit service. setParams puts orgId and roomId, and
 * onSuccess reads the response data as a JSON list of DoctorBean.
 */
package visit;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.DoctorBean;

/**
 * 上门服务科室医生列表: the doctors of one room of the organisation.
 */
public class DoctorListRequest extends HttpTask<List<DoctorBean>> {

    public DoctorListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v27/patient/visit/doctors");
    }

    public void setParams(String orgId, String roomId) {
        putParam("orgId", orgId);
        putParam("roomId", roomId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorBean.class));
    }
}
