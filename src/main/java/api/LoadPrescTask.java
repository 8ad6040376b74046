/*
 * Loads one prescription by id and parses the data into a Prescription bean, which is passed on
 * with the server time and message. setPrescId supplies the only parameter.
 */
package api;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/** One prescription with its medicines; the callback's first argument is the server time. */
public class LoadPrescTask extends HttpTask<Prescription> {

    public LoadPrescTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/info");
    }

    public void setPrescId(String prescId) {
        putParam("prescId", prescId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class));
    }
}
