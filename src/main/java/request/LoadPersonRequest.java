/*
 * Fetches the detail of one managed person. setParams puts relPatientId, which picks the person,
 * and onSuccess parses the reply's data into a single PatientInfo.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.PatientInfo;

/** One medical person with the number of visit cards (pcardCnt) and the e-card (yicard). */
public class LoadPersonRequest extends HttpTask<PatientInfo> {

    public LoadPersonRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/person/detail");
    }

    public void setParams(String relPatientId) {
        putParam("relPatientId", relPatientId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The data is one JSON object rather than an array, so this uses fromJson where the list
        // request uses listFromJson.
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PatientInfo.class));
    }
}
