/*
 * Fetches an organisation's notices and builds each MsgBean by hand from the array elements.
 * setParams supplies orgId. onSuccess walks the data array, copies the message fields and builds a
 * MsgContent from the nested msgContent object. A JsonException goes to sendDataError instead of
 * success.
 */
package request;

import android.content.Context;

import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.MsgContent;

/**
 * 机构公告列表: the organisation's notices, newest first, each a MsgBean whose content object is
 * a MsgContent (orgId, noticeId).
 */
public class NoticeListTask extends HttpTask<List<MsgBean>> {

    public NoticeListTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/notice/list");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // A data string that is not a JSON array throws JsonException here, so a partial list
            // is never sent.
            JsonArray array = new JsonArray(data);
            List<MsgBean> notices = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                MsgBean notice = new MsgBean();
                notice.setMsgId(JsonUtils.getString(item, "msgId"));
                notice.setMsgDesc(JsonUtils.getString(item, "msgDesc"));
                notice.setCreateTime(JsonUtils.getString(item, "createTime"));
                // msgContent is stored twice: here as the raw string, and below as a MsgContent
                // parsed from the same key.
                notice.setMsgContent(JsonUtils.getString(item, "msgContent"));
                JsonObject contentJson = JsonUtils.getJsonObject(item, "msgContent");
                MsgContent content = new MsgContent();
                content.setOrgId(JsonUtils.getString(contentJson, "orgId"));
                content.setNoticeId(JsonUtils.getString(contentJson, "noticeId"));
                notice.setMsgContentObj(content);
                notices.add(notice);
            }
            sendSuccess(sysTime, msg, notices);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
