/*
 * Changes one field of the patient's health info. addParams sends the given field name and value
 * as a single form parameter, and a success result carries only a tip string.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

/**
 * 修改健康档案
 */

public class ModifyHealthInfo extends HttpTask<Void> {

    public ModifyHealthInfo(Context context) {
        super(context, "ip_port", "api-web/", "v39/patient/healthInfo/patient/modify");
    }

    public void addParams(String key, String value) {
        // The key is not checked here, so the caller decides which field is changed.
        putParam(key, value);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, getResString(R.string.tip_health_record_result_modify_success), null);
    }
}
