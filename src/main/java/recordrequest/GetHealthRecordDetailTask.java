/*
 * Loads one health record by the id given to setRecordId and parses the reply's data into a
 * PhysicalCheckRecord. A failure reply is turned into a numeric code.
 */
package recordrequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import model.PhysicalCheckRecord;

/**
 * 健康档案详情: one record of the patient with its pictures. A deleted record fails with 2010.
 */
public class GetHealthRecordDetailTask extends HttpTask<PhysicalCheckRecord> {

    public GetHealthRecordDetailTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/healthInfo/detail");
    }

    public void setRecordId(String recordId) {
        // The id is sent under the key "healthRecordId".
        putParam("healthRecordId", recordId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, PhysicalCheckRecord.class));
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // "2010" keeps its number so that a deleted record can be told apart; every other code
        // becomes ERROR_CODE.
        sendFailure(sysTime, message, "2010".equals(code) ? 2010 : ERROR_CODE);
    }
}
