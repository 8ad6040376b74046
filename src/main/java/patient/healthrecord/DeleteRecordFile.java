/*
 * Deletes one health-record attachment through the Control.do gateway, where the servicecode
 * parameter names the operation and the data parameter carries a JSON model. A success result
 * carries only a tip string.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;

/**
 * 删除健康档案附件
 */

public class DeleteRecordFile extends HttpTask<Void> {

    public DeleteRecordFile(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    public void addParams(String fileId) {
        // The id is wrapped as data = {model: {id: fileId}}; if a put throws, the error is logged
        // and whatever was built so far is still sent.
        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            model.put("id",fileId);
            data.put("model", model);
        } catch (JsonException e) {
            LogUtils.e(e);
        }
        putParam( "servicecode", "IHealthRecordService_deleteRecordFile");
        putParam( "plant", "ANDROID");
        putJsonParam( "data", data);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, getResString(R.string.tip_delete_success), null);
    }

}
