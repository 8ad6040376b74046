package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * Creates a health record and returns the new record id as the result.
 */
public class AddHealthRecord extends HttpTask<String> {
    public AddHealthRecord(Context context, int type) {
        // Type 4 uses the v39 endpoint and every other type uses v34; the parameters sent are the
        // same.
        super(context, "ip_port", "api-web/", (type == 4) ? "v39/patient/healthInfo/add" : "v34/patient/healthInfo/add" );
    }

    public void addParams(String healthRecordName, int recorderType, String checkTime, String hospitalName, String roomName, String description) {
        putParam( "healthRecordName", healthRecordName);
        putIntParam( "recorderType", recorderType);
        putParam( "checkTime", checkTime);
        // The key is spelled hospitelName, the same as in UpdateHealthRecord.
        putParam( "hospitelName", hospitalName);
        putParam( "roomName", roomName);
        putParam( "description", description);
    }

    @Override
    protected void handleResult(String errorCode, String failReason, String url, String json) {
        sendFailure(url, json, 2001);
    }

    @Override
    protected void onSuccess(String method, String servicecode, String url, String json) {
        try {
            // The second argument holds the result body; the healthRecordId read from it becomes
            // the result.
            JsonObject resultBody = new JsonObject(servicecode);
            String healthRecordId = JsonUtils.getString(resultBody, "healthRecordId");
            sendSuccess(url, getResString(R.string.tip_health_record_modify_success), healthRecordId);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(url, "", 2001);
        }
    }
}
