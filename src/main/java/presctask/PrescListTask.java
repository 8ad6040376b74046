/*
 * Loads one page of the patient's prescriptions: setLastPrescId sets the paging cursor, and the
 * reply's data is parsed as a JSON list of Prescription.
 */
package presctask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.Prescription;

/** The patient's prescriptions, newest first, 20 a page after lastPrescId ("" = first page). */
public class PrescListTask extends HttpTask<List<Prescription>> {

    public PrescListTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/list");
    }

    /**
     * To get the next page, pass the id of the last prescription already shown.
     */
    public void setLastPrescId(String lastPrescId) {
        putParam("lastPrescId", lastPrescId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, Prescription.class));
    }
}
