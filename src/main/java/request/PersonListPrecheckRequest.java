/*
 * Runs the add-person precheck with no parameters and no onSuccess override, so only the outcome
 * of the call matters to the caller.
 */
package request;

import android.content.Context;

import http.HttpTask;

/** Asks the server whether another medical person may be added; its refusal is the message. */
public class PersonListPrecheckRequest extends HttpTask<Void> {

    public PersonListPrecheckRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/person/precheck");
    }
}
