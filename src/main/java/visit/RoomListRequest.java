package visit;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import bean.VisitRoomBean;
import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * 上门服务科室列表: the organisation's rooms a team doctor can be chosen from. Each room stands as
 * its own unit, so roomOrgId and roomOrgName are the room's id and name.
 */
public class RoomListRequest extends HttpTask<List<VisitRoomBean>> {

    public RoomListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v27/patient/visit/rooms");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonArray array = new JsonArray(data);
            List<VisitRoomBean> rooms = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                VisitRoomBean room = new VisitRoomBean();
                room.setRoomId(JsonUtils.getString(item, "roomId"));
                room.setRoomName(JsonUtils.getString(item, "roomName"));
                room.setRoomOrgId(JsonUtils.getString(item, "roomOrgId"));
                room.setRoomOrgName(JsonUtils.getString(item, "roomOrgName"));
                rooms.add(room);
            }
            sendSuccess(sysTime, msg, rooms);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
