/*
 * Loads the patient profile. There are no parameters, and onSuccess reads the response data as a
 * single PatientInfo object.
 */
package task;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PatientInfo;

/** The signed-in patient's profile. */
public class PatientProfileTask extends HttpTask<PatientInfo> {

    public PatientProfileTask(Context context) {
        super(context, "ip_port", "api-web/", "v37/patient/me/myInfo");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PatientInfo.class));
    }
}
