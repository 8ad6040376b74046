/*
 * Completes the user's real-name details with a name, an identity type and an identity number. The
 * name is held between addParams and onSuccess, and it is stored as userName in user preferences
 * only when the server accepts the request.
 */
package patient.profile;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

/**
 * 完善我的信息
 */

public class PerfectUserInfo extends HttpTask<Void> {

    /**
     * Has no default value, so it stays null until addParams runs.
     */
    private String patientName;

    public PerfectUserInfo(Context context) {
        super(context, "ip_port", "api-web/", "v40/patient/user/perfect");
    }

    public void addParams(String realName, int identifyType, String idNo) {
        patientName = realName;
        putParam( "patientName", realName);
        putIntParam( "identityType", identifyType);
        putParam( "identityCard", idNo);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        getUserPrefs().putValue("userName", patientName);
        sendSuccess(sysTime, getResString(R.string.tip_certification_submited), null);
    }
}
