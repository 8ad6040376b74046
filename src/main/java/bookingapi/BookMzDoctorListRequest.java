/*
 * Fetches the outpatient-booking doctors of one organisation. setParams supplies the orgId, and
 * onSuccess parses the reply's data string as a JSON list of DoctorSummary, then passes it on
 * through sendSuccess with the server time and message.
 */
package bookingapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;
import http.HttpTask;
import java.util.List;
import model.DoctorSummary;

/**
 * 预约门诊医生: the organisation's doctors who take outpatient bookings.
 */
public class BookMzDoctorListRequest extends HttpTask<List<DoctorSummary>> {

    public BookMzDoctorListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/mz/doctors");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, DoctorSummary.class));
    }
}
