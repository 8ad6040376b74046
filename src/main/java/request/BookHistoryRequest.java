/*
 * Pages through the patient's bookings. The isAll flag is fixed when the task is built, addParams
 * sets the filter and the two-part cursor, and onSuccess builds each AppointmentItem field by
 * field from the reply's JSON array.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.AppointmentItem;

/**
 * 预约挂号记录: one page (20) of the patient's bookings, newest first, after the cursor of the
 * last row shown; all of them, or only those of a type and doctor.
 */
public class BookHistoryRequest extends HttpTask<List<AppointmentItem>> {

    public BookHistoryRequest(Context context, boolean isAll) {
        super(context, "ip_port", "api-web/", "v34/patient/book/history");
        // The flag is sent as the text "true" or "false", so each task is bound to either all
        // bookings or the filtered view.
        putParam("isAll", String.valueOf(isAll));
    }

    /** The cursor is the last row's createTime and treatTime, "" for the first page. */
    public void addParams(String type, String doctorId, String createTime, String treatTime) {
        putParam("type", type);
        putParam("doctorId", doctorId);
        putParam("createTime", createTime);
        putParam("treatTime", treatTime);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // Rows are copied by hand, so a field the server adds is ignored until a setter call is
        // added here. apptType is read as an int and everything else as a string.
        try {
            JsonArray array = new JsonArray(data);
            List<AppointmentItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject json = JsonUtils.getJsonObjectAt(array, i);
                AppointmentItem item = new AppointmentItem();
                item.setId(JsonUtils.getString(json, "id"));
                item.setApptType(JsonUtils.getInt(json, "apptType"));
                item.setCreateTime(JsonUtils.getString(json, "createTime"));
                item.setTreatTime(JsonUtils.getString(json, "treatTime"));
                item.setTimeRange(JsonUtils.getString(json, "timeRange"));
                item.setDoctorId(JsonUtils.getString(json, "doctorId"));
                item.setDoctorName(JsonUtils.getString(json, "doctorName"));
                item.setDoctorAvatar(JsonUtils.getString(json, "doctorAvatar"));
                item.setPlace(JsonUtils.getString(json, "place"));
                item.setStatus(JsonUtils.getString(json, "status"));
                items.add(item);
            }
            sendSuccess(sysTime, msg, items);
        } catch (JsonException e) {
            // If the data is not a JSON array, no list is sent; sendDataError reports the
            // exception with the server time.
            sendDataError(sysTime, e);
        }
    }
}
