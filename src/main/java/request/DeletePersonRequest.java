/*
 * Deletes the medical person whose id is given to setParams. The task is typed Void and parses no
 * result data.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Removes a medical person. */
public class DeletePersonRequest extends HttpTask<Void> {

    public DeletePersonRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/person/delete");
    }

    public void setParams(String relPatientId) {
        putParam("relPatientId", relPatientId);
    }
}
