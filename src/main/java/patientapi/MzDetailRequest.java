/*
 * Loads one outpatient booking by mzId and copies the reply's data object field by field into an
 * MzBean. The bean is delivered typed only as Serializable, so callers cast it back to MzBean.
 */
package patientapi;

import android.content.Context;

import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.utils.JsonUtils;

import java.io.Serializable;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 预约门诊详情: the patient's outpatient booking as an MzBean.
 */
public class MzDetailRequest extends HttpTask<Serializable> {

    public MzDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/mz/detail");
    }

    public void setParams(String mzId) {
        putParam("mzId", mzId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // Each field is read by its key. bookType and state are read as ints and everything
            // else as text, so faceTime and isHour reach the bean unconverted.
            JsonObject json = new JsonObject(data);
            MzBean bean = new MzBean();
            bean.setMzId(JsonUtils.getString(json, "mzId"));
            bean.setDoctorId(JsonUtils.getString(json, "doctorId"));
            bean.setDoctorName(JsonUtils.getString(json, "doctorName"));
            bean.setOrgId(JsonUtils.getString(json, "orgId"));
            bean.setBookType(JsonUtils.getInt(json, "bookType"));
            bean.setFriendName(JsonUtils.getString(json, "friendName"));
            bean.setPatientName(JsonUtils.getString(json, "patientName"));
            bean.setTel(JsonUtils.getString(json, "tel"));
            bean.setPcard(JsonUtils.getString(json, "pcard"));
            bean.setIsHour(JsonUtils.getString(json, "isHour"));
            bean.setFaceTime(JsonUtils.getString(json, "faceTime"));
            bean.setAddress(JsonUtils.getString(json, "address"));
            bean.setRemark(JsonUtils.getString(json, "remark"));
            bean.setState(JsonUtils.getInt(json, "state"));
            sendSuccess(sysTime, msg, bean);
        } catch (JsonException e) {
            // If data is not a JSON object, sendDataError is called and no bean is delivered.
            sendDataError(sysTime, e);
        }
    }
}
