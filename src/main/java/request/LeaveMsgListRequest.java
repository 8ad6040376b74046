/*
 * Loads the messages to the doctor set by setDoctorId and turns each JSON element into an LyBean
 * through the MessageStore singleton's parseLyBean, so list rows match the beans that class
 * builds.
 */
package request;

import android.content.Context;

import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import storage.MessageStore;

/** 留言列表: the patient's leave messages to one doctor, newest first, with the doctor's replies. */
public class LeaveMsgListRequest extends HttpTask<List<LyBean>> {

    public LeaveMsgListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/leaveMessage/list");
    }

    public void setDoctorId(String doctorId) {
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonArray array = new JsonArray(data);
            List<LyBean> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements are fetched with getObjectAt, not getJsonObjectAt, and handed straight
                // to parseLyBean. A JsonException anywhere drops the whole page, and sendDataError
                // runs instead.
                list.add(MessageStore.getInstance().parseLyBean(JsonUtils.getObjectAt(array, i)));
            }
            sendSuccess(sysTime, msg, list);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
