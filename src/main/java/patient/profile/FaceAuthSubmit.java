/*
 * Submits a face-authentication record with the patient's name, identity card number and image
 * path. addParams keeps the name in a field so that, once the server accepts the request,
 * onSuccess can write it to user preferences as userName.
 */
package patient.profile;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

/**
 * 脸部识别提交
 */

public class FaceAuthSubmit extends HttpTask<Void> {

    private String patientName;

    public FaceAuthSubmit(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/faceAuth/add");
    }

    public void addParams(String username, String patientId, String patientIdImg) {
        patientName = username;
        putParam( "patientName", username);
        putParam( "identityCard", patientId);
        putParam( "faceAuthPath", patientIdImg);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        // Only a successful submit updates the stored userName; a failure leaves it unchanged.
        getUserPrefs().putValue("userName", patientName);
        sendSuccess(sysTime, getResString(R.string.tip_certification_submited), null);
    }
}
