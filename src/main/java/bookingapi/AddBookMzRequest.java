/*
 * Books an outpatient visit from a stored MzBean, plus an avatar and id card passed separately.
 * Failures keep 2003 and map every other code to ERROR_CODE.
 */
package bookingapi;

import android.content.Context;

import com.zenvator.patient.bean.db.MzBean;
import http.HttpTask;

/**
 * 预约门诊: books the doctor for the patient (bookType 0) or a friend (1: friendName and idCard). The server's message comes back on success; a booking already open fails with 2003.
 */
public class AddBookMzRequest extends HttpTask<Void> {

    public AddBookMzRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/mz/add");
    }

    public void setParams(MzBean bookMzBean, String avatar, String idCard) {
        putParam("doctorId", bookMzBean.getDoctorId());
        putParam("doctorName", bookMzBean.getDoctorName());
        putParam("orgId", bookMzBean.getOrgId());
        // bookType is sent as text through String.valueOf, so for example 1 becomes "1".
        putParam("bookType", String.valueOf(bookMzBean.getBookType()));
        // friendName and idCard are sent for every booking, including bookType 0.
        putParam("friendName", bookMzBean.getFriendName());
        putParam("avatar", avatar);
        putParam("idCard", idCard);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Only one code is kept: "2003" yields 2003, while "2001" yields ERROR_CODE.
        sendFailure(sysTime, message, "2003".equals(code) ? 2003 : ERROR_CODE);
    }
}
