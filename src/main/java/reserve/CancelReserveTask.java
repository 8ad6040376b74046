/*
 * Cancels a reservation. setParams puts reserveId, and with no onSuccess override the task reports
 * no parsed data.
 */
package reserve;

import android.content.Context;

import http.HttpTask;

/**
 * 取消预约: cancels a submitted reservation of the patient.
 */
public class CancelReserveTask extends HttpTask<Void> {

    public CancelReserveTask(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/reserve/cancel");
    }

    public void setParams(String reserveId) {
        putParam("reserveId", reserveId);
    }
}
