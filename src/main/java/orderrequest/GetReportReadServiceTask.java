/*
 * Asks the server for the report-reading service offered for one health record and hands back a
 * two-entry map. setDoctorAndOrg and setRecordId both have to be called before the request goes
 * out, so that doctorId, orgId and healthRecordId are all sent. onSuccess then splits the reply's
 * data object into the service's name and its order bean.
 */
package orderrequest;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.HashMap;
import java.util.Map;
import json.JsonException;
import json.JsonObject;
import model.OrderServiceBean;

/**
 * 报告解读服务: the report-reading service the doctor offers for a record, as map serviceName and orderServiceBean (an OrderServiceBean to order).
 */
public class GetReportReadServiceTask extends HttpTask<Map<String, Object>> {

    public GetReportReadServiceTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/report/service");
    }

    public void setDoctorAndOrg(String doctorId, String orgId) {
        putParam("doctorId", doctorId);
        putParam("orgId", orgId);
    }

    public void setRecordId(String recordId) {
        putParam("healthRecordId", recordId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            Map<String, Object> result = new HashMap<>();
            result.put("serviceName", JsonUtils.getString(json, "serviceName"));
            // The nested object is turned back into JSON text and read again by
            // JsonUtils.fromJson, so OrderServiceBean's field names must match the reply's keys.
            result.put("orderServiceBean", JsonUtils.fromJson(JsonUtils.getJsonObject(json, "orderServiceBean").toString(), OrderServiceBean.class));
            sendSuccess(sysTime, msg, result);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
