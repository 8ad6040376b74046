/*
 * Sends the ids of received messages to the server in one request, joined into a single
 * comma-separated msgIds parameter.
 */
package msgtask;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import http.HttpTask;

/** 消息回执: tells the server which messages arrived, so that it does not send them again. */
public class MsgReceiptTask extends HttpTask<Void> {

    public MsgReceiptTask(Context context) {
        super(context, "ip_port", "message-controller-web/message/patient/updateSendState");
    }

    /**
     * For ids a and b the value is "a,b"; an empty list gives an empty string.
     */
    public void setMsgIds(List<String> msgIds) {
        putParam("msgIds", TextUtils.join(",", msgIds));
    }
}
