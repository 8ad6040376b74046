/*
 * Lists the report-reading doctors of the organisation given to setParams and parses the reply's
 * data as a JSON list of DoctorItem, each carrying its reading price as the server sent it.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.DoctorItem;

/** 解读医生: the organisation's doctors who read reports, with the reading's price. */
public class DoctorListRequest extends HttpTask<List<DoctorItem>> {

    public DoctorListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reportRead/doctors");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorItem.class));
    }
}
