/*
 * Pages through the patient's copy requests at one organisation: setParams supplies the cursor and
 * the organisation, and each reply's data is parsed as a JSON list of PrescCopy.
 */
package presctask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.PrescCopy;

/** The patient's copy requests at an organisation, newest first, 20 a page after lastPrescCopyId. */
public class PrescCopyListTask extends HttpTask<List<PrescCopy>> {

    public PrescCopyListTask(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/prescCopy/list");
    }

    /**
     * Both values are set together, so the organisation has to be passed again with each new
     * cursor.
     */
    public void setParams(String lastPrescCopyId, String orgId) {
        putParam("lastPrescCopyId", lastPrescCopyId);
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, PrescCopy.class));
    }
}
