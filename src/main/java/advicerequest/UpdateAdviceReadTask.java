/*
 * Posts to the advice-read endpoint with no parameters; this class adds no parsing of the reply.
 */
package advicerequest;

import android.content.Context;

import http.HttpTask;

/** 医嘱已读: the patient has seen the newest medical advice. */
public class UpdateAdviceReadTask extends HttpTask<Void> {

    public UpdateAdviceReadTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/followUp/read");
    }
}
