package referral;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import model.TieredMedicalBean;

/**
 * 分级诊疗详情: one referral of the patient as the server holds it now.
 */
public class TieredMedicalDetailRequest extends HttpTask<TieredMedicalBean> {

    public TieredMedicalDetailRequest(Context context) {
        super(context, "ip_port", "api-web/", "v26/patient/referral/detail");
    }

    public void setParams(String refId) {
        putParam("refId", refId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            sendSuccess(sysTime, msg, TieredMedicalListRequest.parse(new JsonObject(data)));
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }
}
