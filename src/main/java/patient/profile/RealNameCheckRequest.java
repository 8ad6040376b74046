/*
 * Asks whether the patient's real name is on record and answers with a Boolean read from the data
 * object's isRealName field.
 */
package patient.profile;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 实名认证检查: true when the patient's real name and certificate are on record (data
 * {"isRealName": "1"}), false when RealNameActivity has still to be filled in.
 */
public class RealNameCheckRequest extends HttpTask<Boolean> {

    public RealNameCheckRequest(Context context) {
        super(context, "ip_port", "api-web/", "v40/patient/user/realNameCheck");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // "1".equals is false for null, so a missing isRealName or any value but "1" counts as
            // not verified; only unparsable data goes to sendDataError.
            sendSuccess(sysTime, msg, "1".equals(JsonUtils.getString(new JsonObject(data), "isRealName")));
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
