/*
 * Fetches the list of persons the patient manages, with no parameters. onSuccess parses the
 * reply's data, a JSON array, into PatientInfo objects and passes them to sendSuccess with the
 * server time and message.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.PatientInfo;

/** The medical persons the patient manages, the patient's own row first. */
public class LoadPersonListRequest extends HttpTask<List<PatientInfo>> {

    public LoadPersonListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/person/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, PatientInfo.class));
    }
}
