/*
 * Sends one address id to the delete endpoint; this class adds no parsing of the reply, so a
 * success carries no value.
 */
package addressapi;

import android.content.Context;

import http.HttpTask;

/** Deletes one of the patient's addresses. */
public class DeleteAddressRequest extends HttpTask<Void> {

    public DeleteAddressRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/address/delete");
    }

    public void addParams(String addressId) {
        putParam("addressId", addressId);
    }
}
