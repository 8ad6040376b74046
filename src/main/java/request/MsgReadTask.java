/*
 * Marks messages read on the server. The constructor puts msgBiztype, the only parameter, and
 * onSuccess is not overridden, so no reply data is parsed.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** 消息已读: every message of the business type counts as read on the server. */
public class MsgReadTask extends HttpTask<Void> {

    public MsgReadTask(Context context, int msgType) {
        super(context, "ip_port", "message-controller-web/message/patient/updateReadState");
        putIntParam("msgBiztype", msgType);
    }
}
