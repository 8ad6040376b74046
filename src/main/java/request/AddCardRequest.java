/*
 * Sends a new card for a medical person. The four values from setParams make up the request, and
 * the task is typed Void, so no result data is parsed.
 */
package request;

import android.content.Context;

import http.HttpTask;

/**
 * Adds a card of a medical person: a visit card at an organisation (type "1") or a security
 * card (type "0", organisation "0").
 */
public class AddCardRequest extends HttpTask<Void> {

    public AddCardRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/card/add");
    }

    public void setParams(String orgId, String card, String type, String relPatientId) {
        putParam("orgId", orgId);
        putParam("card", card);
        putParam("type", type);
        putParam("relPatientId", relPatientId);
    }
}
