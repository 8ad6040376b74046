/*
 * Loads the patient's health base info from the v39 healthInfo endpoint with no parameters. The
 * reply's data is parsed as one JSON object into PatientInfo, the same model the person requests
 * use.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PatientInfo;

/** The patient's base info: sex, marital status, age, drug allergy, current result and the info fields. */
public class PatientInfoRequest extends HttpTask<PatientInfo> {

    public PatientInfoRequest(Context context) {
        super(context, "ip_port", "api-web/", "v39/patient/healthInfo/patient/info");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PatientInfo.class));
    }
}
