/*
 * Submits the patient's rating of the doctor for a follow-up. On success it records the rating on
 * the ConsultAdvice object and, when a message is supplied, writes a matching tip into that
 * message and saves it. addParams must run first, because onSuccess reads the fields it sets.
 */
package patient.service;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;

import http.HttpTask;
import model.ConsultAdvice;
import storage.MessageStore;

/**
 * 医生服务评价
 */

public class DoctorEvaluation extends HttpTask<Void> {

    private String doctorEva;
    private ConsultAdvice followUp;
    private MsgBean msg;

    public DoctorEvaluation(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/followUp/doctorEva");
    }

    public void addParams(ConsultAdvice followUp, String doctorEva, MsgBean msg) {
        this.followUp = followUp;
        this.doctorEva = doctorEva;
        this.msg = msg;
        putParam( "followUpId", followUp.getId());
        putParam( "doctorEva", doctorEva);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String message) {
        // The caller's ConsultAdvice is changed in place, so any code holding that object sees the
        // new rating without reloading it.
        followUp.setDoctorEva(doctorEva);
        String content = "";

        // Ratings 0, 1 and 2 each map to a tip. Any other value leaves content empty, so a rating
        // of "3" skips the message update but still reports success.
        if ("0".equals(this.doctorEva)) {
            content = getResString(R.string.prompt_medical_eva_not_doctor_tip);
        }else if ("1".equals(this.doctorEva)) {
            content = getResString(R.string.prompt_medical_eva_good_tip);
        }else if ("2".equals(this.doctorEva)) {
            content = getResString(R.string.prompt_medical_eva_evil_tip);
        }
        // A null msg is allowed; in that case only the follow-up object and the server record
        // change.
        if(!TextUtils.isEmpty(content) && msg != null ) {
            msg.setMsgCode("0000000");
            msg.updateMsgContent("evaContent" ,content);
            MessageStore.getInstance().updateMsg(msg);
        }
        sendSuccess(sysTime, getResString(R.string.prompt_medical_eva_tip), null);
    }
}
