package visit;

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
        try {
            JsonArray array = new JsonArray(data);
            List<DoctorBean> doctors = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                DoctorBean doctor = new DoctorBean();
                doctor.setId(JsonUtils.getString(item, "id"));
                doctor.setName(JsonUtils.getString(item, "name"));
                doctor.setTitle(JsonUtils.getString(item, "title"));
                doctor.setHospitalName(JsonUtils.getString(item, "hospitalName"));
                doctor.setRoomName(JsonUtils.getString(item, "roomName"));
                doctor.setExports(JsonUtils.getString(item, "exports"));
                doctor.setAvatar(JsonUtils.getString(item, "avatar"));
                doctors.add(doctor);
            }
            sendSuccess(sysTime, msg, doctors);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
