/*
 * Edits an existing health record, identified by healthRecordId, with the same fields used when
 * adding one plus a deletes value. The type passed to the constructor picks the endpoint version,
 * and a success result carries only a tip string.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;

import http.HttpTask;

public class UpdateHealthRecord extends HttpTask<Void> {

    public UpdateHealthRecord(Context context, int type) {
        // Type 4 uses the v41 path; any other type uses v34.
        super(context, "ip_port", "api-web/", (type == 4) ? "v41/patient/healthInfo/update" : "v34/patient/healthInfo/update");
    }

    public void addParams(String healthRecordId, String healthRecordName, int recorderType, String checkTime, String hospitalName, String roomName, String description, String deletes) {
        putParam( "healthRecordId", healthRecordId);
        putParam( "healthRecordName", healthRecordName);
        putIntParam( "recorderType", recorderType);
        putParam( "checkTime", checkTime);
        putParam( "hospitelName", hospitalName);
        putParam( "roomName", roomName);
        putParam( "description", description);
        // deletes goes out as one string, in whatever format the caller builds it.
        putParam( "deletes", deletes);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, getResString(R.string.tip_modify_success), null);
    }

}
