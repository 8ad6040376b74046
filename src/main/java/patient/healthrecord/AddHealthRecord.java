/*
 * Creates a health record on the server and returns the new record's id as the success payload.
 * The type passed to the constructor picks the endpoint version, addParams fills the record
 * fields, and onSuccess parses the response data to get the id.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

public class AddHealthRecord extends HttpTask<String> {
    public AddHealthRecord(Context context, int type) {
        // Type 4 uses the v39 path; any other value, such as 3, uses v34.
        super(context, "ip_port", "api-web/", (type == 4) ? "v39/patient/healthInfo/add" : "v34/patient/healthInfo/add" );
    }

    public void addParams(String healthRecordName, int recorderType, String checkTime, String hospitalName, String roomName, String description) {
        putParam( "healthRecordName", healthRecordName);
        putIntParam( "recorderType", recorderType);
        putParam( "checkTime", checkTime);
        putParam( "hospitelName", hospitalName);
        putParam( "roomName", roomName);
        putParam( "description", description);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject resultBody = new JsonObject(data);
            // The id read from the response body becomes the typed String result for the caller.
            String healthRecordId = JsonUtils.getString(resultBody, "healthRecordId");
            sendSuccess(sysTime, getResString(R.string.tip_health_record_modify_success), healthRecordId);
        } catch (JsonException e) {
            LogUtils.e(e);
            // A response body that can't be parsed as JSON is reported as a failure with an empty
            // message, not as a success without an id.
            sendFailure(sysTime, "", ERROR_CODE);
        }
    }
}
