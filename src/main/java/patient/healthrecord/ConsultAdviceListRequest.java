/*
 * Sends no parameters of its own, and onSuccess maps the data array onto ConsultAdvice items in
 * the server's order, newest first.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.ConsultAdvice;

/** The patient's consultation advice (follow-ups), newest first. */
public class ConsultAdviceListRequest extends HttpTask<List<ConsultAdvice>> {

    public ConsultAdviceListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/patient/healthInfo/followUp/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, ConsultAdvice.class));
    }
}
