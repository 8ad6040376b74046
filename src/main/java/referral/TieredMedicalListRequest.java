/*
 * Lists the patient's referrals. Which list comes back is fixed when the task is built, and either
 * way the reply's data is parsed as a JSON list of TieredMedicalBean.
 */
package referral;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.TieredMedicalBean;

/**
 * 分级诊疗记录: the patient's current referrals, newest first; with history, the cancelled ones.
 */
public class TieredMedicalListRequest extends HttpTask<List<TieredMedicalBean>> {

    public TieredMedicalListRequest(Context context) {
        this(context, false);
    }

    public TieredMedicalListRequest(Context context, boolean history) {
        // The flag only picks the path: true asks for the history endpoint and false for the
        // current list. The one-argument constructor passes false.
        super(context, "ip_port", "api-web/", history ? "v26/patient/referral/history" : "v26/patient/referral/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, TieredMedicalBean.class));
    }
}
