/*
 * Loads a hospital's rooms. setHospitalOrgId puts the id under the parameter name orgId, and
 * onSuccess copies six fields of each array element into a VisitRoomBean. A JsonException goes to
 * sendDataError.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import bean.VisitRoomBean;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * 医院科室列表: the rooms of a hospital (organisation).
 */
public class RoomListTask extends HttpTask<List<VisitRoomBean>> {

    public RoomListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/org/rooms");
    }

    public void setHospitalOrgId(String hospitalOrgId) {
        // The setter's name differs from the parameter name: the value goes out as orgId.
        putParam("orgId", hospitalOrgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // A data string that is not an array throws here, before any room is built.
            JsonArray array = new JsonArray(data);
            List<VisitRoomBean> rooms = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                VisitRoomBean room = new VisitRoomBean();
                room.setRoomId(JsonUtils.getString(item, "roomId"));
                room.setRoomName(JsonUtils.getString(item, "roomName"));
                room.setRoomOrgId(JsonUtils.getString(item, "roomOrgId"));
                room.setRoomOrgName(JsonUtils.getString(item, "roomOrgName"));
                room.setShortName(JsonUtils.getString(item, "shortName"));
                // status is kept as the server's string and not interpreted here.
                room.setStatus(JsonUtils.getString(item, "status"));
                rooms.add(room);
            }
            sendSuccess(sysTime, msg, rooms);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
