/*
 * Books a schedule slot from eight parameters and reports failures with a code the caller can
 * switch on: 2001 to 2003 pass through as numbers, and anything else becomes ERROR_CODE.
 */
package booking;

import android.content.Context;

import http.HttpTask;

/**
 * 挂号: books a slot of the doctor's schedule for the patient. Failures: 2001 the slot is taken
 * (message), 2002 the place changed (the message is the new place), 2003 the schedule is closed.
 */
public class BookRegRequest extends HttpTask<Void> {

    public BookRegRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/bookreg/add");
    }

    public void setParams(String orgId, String roomId, String clinicId, String doctorId, String day,
                          String timeLimit, String bookPlace, int apptType) {
        putParam("orgId", orgId);
        putParam("roomId", roomId);
        putParam("clinicId", clinicId);
        putParam("doctorId", doctorId);
        putParam("day", day);
        putParam("timeLimit", timeLimit);
        putParam("bookPlace", bookPlace);
        // apptType is the only parameter sent through putIntParam.
        putIntParam("apptType", apptType);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // String.matches must cover the whole code, so "2002" yields 2002, while "20021" or "2004"
        // yields ERROR_CODE; parseInt runs only on the three matched values and cannot throw.
        sendFailure(sysTime, message, code.matches("200[123]") ? Integer.parseInt(code) : ERROR_CODE);
    }
}
