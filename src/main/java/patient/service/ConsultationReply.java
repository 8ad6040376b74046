/*
 * Sends the patient's accept or refuse answer to a consultation message and keeps the local copy
 * of that message in step. addParams must run first: it stores the message, the refuse flag and
 * the reason in fields that both callbacks read later, and it picks the servicecode from the flag.
 * On success, or on codes 101 and 102, the message's state and text are updated in MessageStore,
 * and the same MsgBean is returned to the caller.
 */
package patient.service;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonException;
import json.JsonObject;
import storage.MessageStore;

/**
 * 图文咨询|问诊：提交接受或拒绝回复
 */

public class ConsultationReply extends HttpTask<MsgBean> {

    /**
     * The store that both result paths use to persist the message's new state.
     */
    private MessageStore msgDb = MessageStore.getInstance();

    private boolean refuse;
    private MsgBean msg;
    private String refuseReason;

    public ConsultationReply(Context context) {
        super(context, "ip_port", "PatientClient/Control.do");
    }

    /**
     * 1 注入请求参数
     * @param msg 消息实体
     * @param refuse true：拒绝回复； false：接受回复
     * @param content 拒绝回复原因
     */
    public void addParams(MsgBean msg, boolean refuse, String content) {
        // These fields are the only link between the request and the later callbacks; if addParams
        // is never called, msg stays null.
        this.refuse = refuse;
        this.msg = msg;
        this.refuseReason = content;

        JsonObject model = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject patientMessage = new JsonObject();
        try {
            patientMessage.put("id", msg.getMsgId());
            patientMessage.put("uid", msg.getCreateBy());
            // The reason is sent only for a refusal; an accept carries only id and uid.
            if(refuse){
                patientMessage.put("messRefuse", content);
            }

            // The model id is the message's bizId, while patientMessage.id is the message's own
            // id; createBy is sent both as uid and as doctorId.
            model.put("id",msg.getBizId());
            model.put("doctorId", msg.getCreateBy());
            data.put("model", model);
            data.put("patientMessage",patientMessage);
        } catch (JsonException e) {
            LogUtils.e(e);
        }

        putParam( "servicecode", refuse ? "IConsulationService_refuseConsultation" : "IConsulationService_receiveConsultation");
        putParam( "plant", "ANDROID");
        putJsonParam( "data", data);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Codes 101 and 102 mark the local message with a new state and then end in sendSuccess,
        // so the caller still gets the msg back. A 101 whose stored content can't be read fails.
        if ("101".equals(code)) {
            try {
                // The doctor name is read from the message's stored JSON content at
                // doctor.attendDoctorName and placed into the change tip.
                JsonObject msgContent = new JsonObject(this.msg.getMsgContent());
                JsonObject doctor = JsonUtils.getJsonObject(msgContent, "doctor");
                String attendDoctorName = JsonUtils.getString(doctor, "attendDoctorName");
                String content = formatResString(R.string.prompt_attend_doctor_change_tip, attendDoctorName);
                msgDb.updateMsgState(this.msg, sysTime, "0000004", content);
                sendSuccess(sysTime, message, this.msg);
            } catch (JsonException e) {
                LogUtils.e(e);
                sendFailure(sysTime, message, ERROR_CODE);
            }

        } else if ("102".equals(code)) {
            msgDb.updateMsgState(this.msg, sysTime, "0000003", getResString(R.string.prompt_followup_finish));
            sendSuccess(sysTime, message, this.msg);

        } else {
            sendFailure(sysTime, message, ERROR_CODE);
        }
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {


        // For a refusal, the reason is also written into the message content under refuseContent,
        // before the state update saves the message.
        if(refuse) {
            this.msg.updateMsgContent("refuseContent",refuseReason);
        }
        // A refusal sets state 0000001 with the refuse text; an accept sets 0000002 with the
        // accept text.
        msgDb.updateMsgState(this.msg, sysTime, refuse ? "0000001" : "0000002", getResString(refuse ? R.string.msg_update_refuse_reply :R.string.msg_update_accept_reply ));
        sendSuccess(sysTime, getResString(refuse ? R.string.prompt_refuse_success : R.string.prompt_accept_success), this.msg);
    }
}
