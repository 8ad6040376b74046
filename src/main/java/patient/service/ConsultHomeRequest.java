/*
 * Only reports a choice to the server: setParams sends homeId, and the reply's handling is
 * inherited from HttpTask.
 */
package patient.service;

import android.content.Context;

import http.HttpTask;

/** Tells the server which home the patient's consult tab shows now: "0" = the patient's own. */
public class ConsultHomeRequest extends HttpTask<Void> {

    public ConsultHomeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/consult/home");
    }

    public void setParams(String homeId) {
        putParam("homeId", homeId);
    }
}
