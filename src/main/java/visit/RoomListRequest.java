/*
 * Lists the rooms an organisation offers for the visit service. setParams puts orgId, and
 * onSuccess reads the response data as a JSON list of VisitRoomBean.
 */
package visit;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.VisitRoomBean;
import http.HttpTask;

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
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, VisitRoomBean.class));
    }
}
