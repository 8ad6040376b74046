/*
 * Loads the room list, with no parameters set, and parses the reply's data as a JSON list of
 * VisitRoomBean. Any one-per-name rule comes from the server; nothing here removes duplicates.
 */
package request;

import android.content.Context;

import bean.VisitRoomBean;
import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;

/**
 * 科室列表: the rooms a doctor can be found by, one per name.
 */
public class GetVisitRoomList extends HttpTask<List<VisitRoomBean>> {

    public GetVisitRoomList(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/room/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, VisitRoomBean.class));
    }
}
