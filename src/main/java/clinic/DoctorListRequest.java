/*
 * Fetches doctors for booking. setParams narrows the list by organisation, clinic, room and day,
 * and setKeyword adds a free-text filter. onSuccess turns the reply's top-level JSON array into
 * DoctorBeans through DoctorBean.fromJson, and parse errors go to sendDataError.
 */
package clinic;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import model.DoctorBean;

/**
 * 挂号-医生列表: the organisation's doctors of a clinic who see patients on a day, or who match a
 * search keyword.
 */
public class DoctorListRequest extends HttpTask<List<DoctorBean>> {

    public DoctorListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/bookreg/doctors");
    }

    /** @param day "yyyyMMdd", "" for any day */
    public void setParams(String orgId, String clinicId, String roomId, String day) {
        putParam("orgId", orgId);
        putParam("clinicId", clinicId);
        putParam("roomId", roomId);
        putParam("day", day);
    }

    public void setKeyword(String keyword) {
        putParam("keyword", keyword);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // Unlike the clinic request, the reply data here is itself an array, not an object
            // wrapping one, so a non-array reply throws and is reported as a data error.
            JsonArray array = new JsonArray(data);
            List<DoctorBean> doctors = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                doctors.add(DoctorBean.fromJson(JsonUtils.getJsonObjectAt(array, i)));
            }
            sendSuccess(sysTime, msg, doctors);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
