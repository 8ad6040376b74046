/*
 * Posts doctorId and orgId to the record types endpoint, built from the "ip_port" host setting and
 * the "api-web/" prefix. On a code "0" reply it parses the envelope's data text into a map for the
 * callback.
 */
package healthrecord;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.HashMap;
import java.util.Map;

/**
 * 报告解读检查: succeeds when the doctor reads reports; the map holds recordCount, the patient's records.
 */
public class RecordTypeRequest extends HttpTask<Map<String, Object>> {

    public RecordTypeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/record/types");
    }

    /**
     * This overloads the inherited setParams(JsonObject) rather than replacing it. Null ids are
     * sent as "".
     */
    public void setParams(String doctorId, String orgId) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, (Map<String, Object>) JsonUtils.fromJson(data, HashMap.class));
    }
}
