/*
 * Sends a follow-up's health description to the server. The constructor gives HttpTask the
 * follow-up health-info path, addParams sets the two form fields, and a success result carries
 * only a tip string.
 */
package patient.followup;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

/**
 * 添加健康信息
 */

public class FollowUpAddHealthInfo extends HttpTask<Void> {

    public FollowUpAddHealthInfo(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/patient/followUp/addHealthInfo");
    }

    public void addParams(String description, String followUpId) {
        putParam("description", description);
        putParam("followUpId", followUpId);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Every code that reaches here ends as a failure with ERROR_CODE and the server's message.
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, getResString(R.string.tip_followup_health_info_add_success), null);
    }

}
