/*
 * Pages through the report readings of one health record. setParams supplies the record and the
 * cursor, the reply's data is parsed as a JSON list of ReportItem, and handleResult maps the
 * failure codes.
 */
package report;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.ReportItem;

/**
 * 报告解读列表: a page (20) of a record's report readings after reportInterId ("" = first page). A deleted record fails with 2010.
 */
public class ReportReadListRequest extends HttpTask<List<ReportItem>> {

    public ReportReadListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/report/list");
    }

    public void setParams(String healthRecordId, String reportInterId) {
        putParam("healthRecordId", healthRecordId);
        // For the next page, pass the reportInterId of the last reading shown; the record id must
        // be passed again for every page.
        putParam("reportInterId", reportInterId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, ReportItem.class));
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Only "2010" keeps its number; any other code, such as "2001", becomes ERROR_CODE.
        sendFailure(sysTime, message, "2010".equals(code) ? 2010 : ERROR_CODE);
    }
}
