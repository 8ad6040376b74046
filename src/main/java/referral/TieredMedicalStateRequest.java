/*
 * Loads the state steps of one referral, chosen by the refId given to setParams, and parses the
 * reply's data as a JSON list of TieredMedicalStateBean.
 */
package referral;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import bean.TieredMedicalStateBean;
import http.HttpTask;

/**
 * 分级诊疗状态: the steps of one referral, oldest first.
 */
public class TieredMedicalStateRequest extends HttpTask<List<TieredMedicalStateBean>> {

    public TieredMedicalStateRequest(Context context) {
        super(context, "ip_port", "api-web/", "v26/patient/referral/states");
    }

    public void setParams(String refId) {
        // Pass the refId of the referral whose steps you want; it is the only parameter this task
        // sets.
        putParam("refId", refId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, TieredMedicalStateBean.class));
    }
}
