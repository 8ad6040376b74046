/*
 * Saves the logged-in patient's drug-allergy text through the Control.do gateway. The patient id
 * is read from user preferences, not taken from the caller, and a success result carries only a
 * tip string.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 更新药物过敏信息
 */

public class UpdateDrugAllergy extends HttpTask<Void> {

    public UpdateDrugAllergy(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    public void addParams(String drugAllergy) {
        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            // The record id is the userId stored in user preferences, so the request targets the
            // current user's own record.
            model.put("id", getUserPrefs().getValue("userId"));
            model.put("drugAllergy", drugAllergy);
            data.put("model", model);
        } catch (JsonException e) {
            LogUtils.e(e);
        }
        // Uses the same servicecode as the current-result update; only the field placed in the
        // model differs.
        putParam( "servicecode", "IPatientService_updateHealthRecord");
        putParam( "plant", "ANDROID");
        putJsonParam( "data", data);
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
