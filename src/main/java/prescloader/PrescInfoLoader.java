/*
 * Loads a bought prescription's order: setPrescId sends prescId, and onSuccess maps the data
 * object onto a Prescription, the same model PrescBuyer reads its replies into.
 */
package prescloader;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/** The order of a bought prescription: its medicines and the prices it was bought at. */
public class PrescInfoLoader extends HttpTask<Prescription> {

    public PrescInfoLoader(Context context) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/orderInfo");
    }

    public void setPrescId(String prescId) {
        putParam("prescId", prescId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class));
    }
}
