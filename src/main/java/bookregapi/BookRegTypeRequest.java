/*
 * Fetches an organisation's clinics and the room tied to a chosen doctor. setParams sends orgId,
 * type and doctorId. onSuccess reads the reply object's "list" array into ClinicBeans that hold
 * only an id and a name, and puts them into one map together with "roomId". A malformed reply goes
 * to sendDataError instead of producing a result.
 */
package bookregapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.ClinicBean;

/**
 * 挂号-科室列表: the organisation's clinics as map "list" (ArrayList of ClinicBean) and "roomId",
 * the room of the given doctor ("" without one).
 */
public class BookRegTypeRequest extends HttpTask<Map<String, Object>> {

    public BookRegTypeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/bookreg/clinics");
    }

    /**
     * @param type     "0" = clinics that take bookings
     * @param doctorId the doctor to book with, "" for none
     */
    public void setParams(String orgId, String type, String doctorId) {
        putParam("orgId", orgId);
        putParam("type", type);
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            JsonArray array = JsonUtils.getJsonArray(json, "list");
            ArrayList<ClinicBean> clinics = new ArrayList<>();
            // A missing "list" leaves array null, and the null test in the loop condition then
            // yields an empty clinic list instead of failing, so callers always get an ArrayList.
            for (int i = 0; array != null && i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                ClinicBean clinic = new ClinicBean();
                clinic.setClinicId(JsonUtils.getString(item, "clinicId"));
                clinic.setClinicName(JsonUtils.getString(item, "clinicName"));
                clinics.add(clinic);
            }
            Map<String, Object> result = new HashMap<>();
            // roomId is read from the top-level object, not from any clinic item, so it is one
            // value for the whole reply.
            result.put("roomId", JsonUtils.getString(json, "roomId"));
            result.put("list", clinics);
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
