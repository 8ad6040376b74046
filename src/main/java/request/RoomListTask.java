/*
 * Lists the rooms of an area for an outpatient application and reuses the Area model for each
 * room. setParams puts orgId and areaId. onSuccess walks the data array and copies roomId and
 * roomName into each Area. A JsonException goes to sendDataError.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import area.Area;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * 门诊申请-病房列表: the rooms an outpatient application can ask for in one area (department) of
 * an organisation; each room comes back as an Area (areaId = room id, areaName = room name).
 */
public class RoomListTask extends HttpTask<List<Area>> {

    public RoomListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/outpatient/rooms");
    }

    public void setParams(String orgId, String areaId) {
        putParam("orgId", orgId);
        putParam("areaId", areaId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // If data is not a JSON array, this constructor throws and the catch below reports a
            // data error, never an empty list.
            JsonArray array = new JsonArray(data);
            List<Area> rooms = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                Area room = new Area();
                room.setAreaId(JsonUtils.getString(item, "roomId"));
                room.setAreaName(JsonUtils.getString(item, "roomName"));
                rooms.add(room);
            }
            sendSuccess(sysTime, msg, rooms);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
