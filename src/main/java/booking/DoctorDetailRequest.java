/*
 * Loads a doctor's profile and schedule in one reply. setParams must run first: it stores the
 * DoctorBean that onSuccess later updates field by field, and it sends that bean's id. parseDays
 * builds the two day lists into DayItem objects with DaySlot arrays, which are wrapped with the
 * place in a ScheduleDetail and passed on. A 2002 failure code passes through, and any other
 * becomes ERROR_CODE.
 */
package booking;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;
import model.ScheduleDetail;

/**
 * 挂号-医生详情与排班: the doctor's place and two-week schedule (offline and online lists of 14
 * days, three slots a day). The doctor bean handed in is refreshed with the server's profile. A
 * doctor the server no longer has fails with 2002.
 */
public class DoctorDetailRequest extends HttpTask<ScheduleDetail> {
    /**
     * Held between setParams and onSuccess; the caller's own object is updated, so anything
     * holding the same bean sees the new profile.
     */
    private DoctorBean doctor;

    public DoctorDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/bookreg/doctorDetail");
    }

    public void setParams(String orgId, String roomId, DoctorBean doctor) {
        this.doctor = doctor;
        putParam("orgId", orgId);
        putParam("roomId", roomId);
        putParam("doctorId", doctor.getId());
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            // fresh serves only as a source of values. Its id is not copied, so the bean keeps the
            // id that was requested.
            DoctorBean fresh = DoctorBean.fromJson(JsonUtils.getJsonObject(json, "doctor"));
            doctor.setName(fresh.getName());
            doctor.setHospitalName(fresh.getHospitalName());
            doctor.setRoomName(fresh.getRoomName());
            doctor.setTitle(fresh.getTitle());
            doctor.setExports(fresh.getExports());
            doctor.setDescription(fresh.getDescription());
            doctor.setAttention(fresh.getAttention());
            doctor.setAvatar(fresh.getAvatar());
            // The profile fields are already copied by this point, so a JSON error in the schedule
            // still leaves the bean refreshed while the callback gets a data error.
            ScheduleDetail detail = new ScheduleDetail();
            detail.setPlace(JsonUtils.getString(json, "place"));
            detail.setOffLineList(parseDays(JsonUtils.getJsonArray(json, "offLineList")));
            detail.setOnLineList(parseDays(JsonUtils.getJsonArray(json, "onLineList")));
            sendSuccess(sysTime, msg, detail);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Only 2002 is kept; any other code, such as 2001, becomes ERROR_CODE.
        sendFailure(sysTime, message, "2002".equals(code) ? 2002 : ERROR_CODE);
    }

    /**
     * Static and stateless. A null array yields an empty list because the loop condition checks it
     * before each pass; for example, 14 days with three slots each give 14 DayItems, each holding
     * a DaySlot[3].
     */
    private static List<ScheduleDetail.DayItem> parseDays(JsonArray array) {
        List<ScheduleDetail.DayItem> days = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JsonObject dayJson = JsonUtils.getJsonObjectAt(array, i);
            ScheduleDetail.DayItem day = new ScheduleDetail.DayItem();
            day.setTreatDate(JsonUtils.getString(dayJson, "treatDate"));
            JsonArray slotArray = JsonUtils.getJsonArray(dayJson, "dayBeans");
            // Sized to the slots the server sends rather than a fixed three, so a day with fewer
            // slots gets a shorter array.
            ScheduleDetail.DayItem.DaySlot[] slots = new ScheduleDetail.DayItem.DaySlot[slotArray.length()];
            for (int j = 0; j < slots.length; j++) {
                JsonObject slotJson = JsonUtils.getJsonObjectAt(slotArray, j);
                slots[j] = new ScheduleDetail.DayItem.DaySlot();
                slots[j].setStatus(JsonUtils.getInt(slotJson, "status"));
                // Each slot carries its own treatDate as well as the day's.
                slots[j].setTreatDate(JsonUtils.getString(slotJson, "treatDate"));
                slots[j].setTimeLimit(JsonUtils.getString(slotJson, "timeLimit"));
                slots[j].setPrice(JsonUtils.getString(slotJson, "price"));
                slots[j].setAppointmentType(JsonUtils.getInt(slotJson, "appointmentType"));
            }
            day.setDayBeans(slots);
            days.add(day);
        }
        return days;
    }
}
