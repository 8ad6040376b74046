/*
 * Loads one prescription copy request by the id given to setPrescCopyId, and parses the reply's
 * data into a single PrescCopy, handed on with the server time and message.
 */
package presctask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PrescCopy;

/** One copy request; the callback's first argument is the server time. */
public class PrescCopyDetailTask extends HttpTask<PrescCopy> {

    public PrescCopyDetailTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/prescCopy/info");
    }

    public void setPrescCopyId(String prescCopyId) {
        putParam("prescCopyId", prescCopyId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PrescCopy.class));
    }
}
