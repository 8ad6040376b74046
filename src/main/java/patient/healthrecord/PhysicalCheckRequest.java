/*
 * Pages through the patient's health records: setQueryParams (or addParams, which only forwards to
 * it) sends the type and the last record seen, and onSuccess maps the data array onto
 * PhysicalCheckRecord items.
 */
package patient.healthrecord;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.PhysicalCheckRecord;

/**
 * 健康档案列表: a page (20) of the patient's records of one type (5 = all), newest check first, after the record lastId checked at lastCheckTime ("", "" = first page).
 */
public class PhysicalCheckRequest extends HttpTask<List<PhysicalCheckRecord>> {

    public PhysicalCheckRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/healthInfo/list");
    }

    public void setQueryParams(String recordType, String lastId, String lastCheckTime) {
        putParam("recordType", recordType);
        // Both lastId and lastCheckTime are needed to place the next page, since records are
        // ordered by check time; take both from the last record of the previous page.
        putParam("lastId", lastId);
        putParam("lastCheckTime", lastCheckTime);
    }

    public void addParams(String recordType, String lastId, String lastCheckTime) {
        setQueryParams(recordType, lastId, lastCheckTime);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, PhysicalCheckRecord.class));
    }
}
