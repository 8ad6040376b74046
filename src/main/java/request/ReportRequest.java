/*
 * Loads report records one page at a time. setOptTime puts the paging cursor before the request
 * runs, and onSuccess parses the data array into PhysicalCheckRecord objects in the order the
 * server sent them.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.PhysicalCheckRecord;

/** 报告解读: the patient's records that have report readings, 20 a page, newest reading first. */
public class ReportRequest extends HttpTask<List<PhysicalCheckRecord>> {

    public ReportRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/healthInfo/reportList");
    }

    /** @param optTime the last shown record's, "" for the first page */
    public void setOptTime(String optTime) {
        putParam("optTime", optTime);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, PhysicalCheckRecord.class));
    }
}
