/*
 * Loads one referral by the id given to setParams and parses the reply's data into a
 * TieredMedicalBean, handed on with the server time and message.
 */
package referral;

import android.content.Context;


import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.TieredMedicalBean;

/**
 * 分级诊疗详情: one referral of the patient as the server holds it now.
 */
public class TieredMedicalDetailRequest extends HttpTask<TieredMedicalBean> {

    public TieredMedicalDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v26/patient/referral/detail");
    }

    public void setParams(String refId) {
        // The id is sent under the key "refId", the same key the states request uses.
        putParam("refId", refId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, TieredMedicalBean.class));
    }
}
