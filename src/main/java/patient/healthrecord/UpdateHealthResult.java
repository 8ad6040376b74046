/*
 * Saves the logged-in patient's current check result through the Control.do gateway. It uses the
 * same servicecode as the drug-allergy update but puts currentResult in the model, and a success
 * result carries only a tip string.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 更新个人检查结果（最近检查结果）
 */

public class UpdateHealthResult extends HttpTask<Void> {

    public UpdateHealthResult(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    public void addParams(String currentResult) {
        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        // The request parameters are put inside this try, so a JsonException while building the
        // model leaves servicecode, plant and data all unset.
        try {
            // The id is the userId stored in user preferences, not a value from the caller.
            model.put("id", getUserPrefs().getValue("userId"));
            model.put("currentResult", currentResult);
            data.put("model", model);
            putParam( "servicecode", "IPatientService_updateHealthRecord");
            putParam( "plant", "ANDROID");
            putJsonParam( "data", data);
        } catch (JsonException e) {
            LogUtils.e(e);
        }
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
