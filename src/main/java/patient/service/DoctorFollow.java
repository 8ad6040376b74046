/*
 * Follows or unfollows a doctor through the Control.do gateway. The direction is fixed when the
 * task is built: it picks the servicecode in addParams and the tip in onSuccess, and it is also
 * the Boolean result, true after a follow and false after an unfollow.
 */
package patient.service;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 关注/取消关注 医生。
 * 备注：已网络请求解析为boolean值，true-关注成功，false-取消关注成功。
 */

public class DoctorFollow extends HttpTask<Boolean> {

    private boolean follow;

    public DoctorFollow(Context context, boolean isFollow){
        super(context, "ip_port", "PatientClient/Control.do");
        this.follow = isFollow;
    }

    public void addParams(String doctorId) {
        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            // The key is sent as doctorid, all in lower case.
            model.put("doctorid",doctorId);
            data.put("model", model);
        } catch (JsonException e) {
            LogUtils.e(e);
        }
        putParam( "servicecode", follow ? "IPatientService_doctorFollow" : "IDoctorPatientService_cancelRelation");
        putParam( "plant", "ANDROID");
        putJsonParam( "data", data);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // The result is the constructor's flag, not anything read from the response data.
        sendSuccess(sysTime, getResString(follow ? R.string.tip_follow_success : R.string.tip_follow_cancel_success), follow);
    }
}
