/*
 * Fetches the buying information for one prescription and parses the reply's data into a single
 * Prescription, handed on with the server time and message.
 */
package prescloader;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Prescription;

/**
 * What buying a prescription takes: the buying notes, whether a medicine form may be chosen, the
 * delivery address (bySelf "" not chosen, "0" express, "1" self pickup) and the prices.
 */
public class PrescLoader extends HttpTask<Prescription> {

    public PrescLoader(Context context, int prescType) {
        super(context, "ip_port", "api-web/", "v42/patient/presc/buyInfo");
        // The type is fixed when the task is built, so one task serves one type; only the
        // prescription id is set later, through setPrescId.
        putIntParam("prescType", prescType);
    }

    public void setPrescId(String prescId) {
        putParam("prescId", prescId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Prescription.class));
    }
}
