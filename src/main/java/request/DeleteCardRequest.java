/*
 * Deletes one card of a medical person, identified by the organisation and patient id given to
 * setParams. The task is typed Void, so no result data is parsed.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Removes the card a medical person holds at an organisation ("0" = the security card). */
public class DeleteCardRequest extends HttpTask<Void> {

    public DeleteCardRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/card/delete");
    }

    public void setParams(String orgId, String patientId) {
        putParam("orgId", orgId);
        putParam("patientId", patientId);
    }
}
