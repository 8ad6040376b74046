/*
 * Updates the patient's profile: name, birthday, email, identity type and number, province and
 * city. addParams keeps the name so that onSuccess can save it to user preferences as userName
 * after the server accepts the change.
 */
package patient.profile;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

/**
 * 修改个人信息
 */

public class ModifyMyInfo extends HttpTask<Void> {

    /**
     * Starts empty, so an onSuccess without an earlier addParams stores an empty userName.
     */
    private String patientName = "";

    public ModifyMyInfo(Context context) {
        super(context, "ip_port", "api-web/", "v37/patient/me/myInfo/modify");
    }

    public void addParams(String name, String birthDate, String email, int identifyType, String idNo, String districtId, String cityId) {
        patientName = name;
        putParam( "patientName", name);
        putParam( "birthday", birthDate);
        putParam( "patientEmail", email);
        putIntParam( "identityType", identifyType);
        putParam( "identityCard", idNo);
        // The districtId argument is sent under the provinceId key.
        putParam( "provinceId", districtId);
        putParam( "cityId", cityId);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        getUserPrefs().putValue("userName", patientName);
        sendSuccess(sysTime, getResString(R.string.tip_modify_success), null);
    }
}
