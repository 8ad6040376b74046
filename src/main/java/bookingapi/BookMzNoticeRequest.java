/*
 * Fetches one organisation's outpatient booking notice, keyed by the orgId from setParams;
 * onSuccess passes the reply's data string on unparsed as the result, with the server time and
 * message.
 */
package bookingapi;

import android.content.Context;

import http.HttpTask;

/**
 * 预约须知: the organisation's outpatient booking notice.
 */
public class BookMzNoticeRequest extends HttpTask<String> {

    public BookMzNoticeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/mz/notice");
    }

    public void setParams(String orgId) {
        putParam("orgId", orgId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
