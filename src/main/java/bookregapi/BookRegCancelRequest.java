/*
 * Cancels one clinic booking: setParams sends the booking's id under the parameter name "id". The
 * task has no onSuccess override here, and its result type is Void.
 */
package bookregapi;

import android.content.Context;

import http.HttpTask;

/**
 * 取消挂号: cancels one of the patient's clinic bookings, which frees its slot.
 */
public class BookRegCancelRequest extends HttpTask<Void> {

    public BookRegCancelRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/bookreg/cancel");
    }

    public void setParams(String bookingId) {
        putParam("id", bookingId);
    }
}
