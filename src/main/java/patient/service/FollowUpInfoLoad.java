/*
 * Loads the details of one follow-up, including its prescriptions, and turns the response into a
 * ConsultAdvice. When a message is given, the doctor rating in the response also writes a tip into
 * that message, as the rating task does after a submit. addParams must run first to set the
 * follow-up id and the optional message.
 */
package patient.service;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.ConsultAdvice;
import model.Prescription;
import storage.MessageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取续方业务详情
 */

public class FollowUpInfoLoad extends HttpTask<ConsultAdvice> {
    private MsgBean msg;

    public FollowUpInfoLoad(Context context) {
        super(context, "ip_port", "api-web/", "v47-2/patient/healthInfo/followUp/info");
    }

    public void addParams(String followUpId, MsgBean msg) {
        // msg may be null; in that case the rating-tip step is skipped.
        this.msg = msg;
        putParam("followUpId", followUpId);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, ERROR_CODE);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String message) {
        try {
            JsonObject body = new JsonObject(data);
            ConsultAdvice followUp = new ConsultAdvice();
            followUp.setId(JsonUtils.getString(body, "followUpId"));
            followUp.setEndTime(JsonUtils.getString(body, "endTime"));
            followUp.setSuggestion(JsonUtils.getString(body, "suggestion"));
            followUp.setDoctorName(JsonUtils.getString(body, "doctorName"));
            followUp.setOrgName(JsonUtils.getString(body, "orgName"));

            String doctorEva = JsonUtils.getString(body, "doctorEva");
            followUp.setDoctorEva(doctorEva);
            followUp.setManual(JsonUtils.getString(body, "manual"));
            // havePresc is true only for the exact string "1"; "0" or any other text gives false.
            followUp.setHavePresc(JsonUtils.getString(body, "havePresc").equals("1"));
            followUp.setDescription(JsonUtils.getString(body,"description"));

            List<Prescription> prescList = new ArrayList<>();
            // A missing prescList leaves an empty list rather than null, so the ConsultAdvice
            // still gets a list.
            JsonArray array = JsonUtils.getJsonArray(body, "prescList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JsonObject prescJson = JsonUtils.getJsonObjectAt(array, i);
                    // Null entries are skipped, so the list can be shorter than the array.
                    if (prescJson != null) {
                        Prescription presc = new Prescription();
                        presc.setPrescId(JsonUtils.getString(prescJson, "id"));
                        presc.setPrescType(JsonUtils.getInt(prescJson, "prescType"));
                        presc.setMedicineName(JsonUtils.getString(prescJson, "medicineName"));
                        presc.setOrderId(JsonUtils.getString(body, "orderId"));
                        // buyStatus falls back to -1 when the field is absent.
                        presc.setBuyStatus(JsonUtils.optInt(prescJson, "buyStatus", -1));
                        prescList.add(presc);
                    }
                }
            }
            followUp.setPrescList(prescList);
            String content = "";

            // Uses the same rating-to-tip mapping as the rating task: 0, 1 and 2 each pick a tip,
            // and any other value, such as null, leaves the message alone.
            if ("0".equals(doctorEva)) {
                content = getResString(R.string.prompt_medical_eva_not_doctor_tip);
            }else if ("1".equals(doctorEva)) {
                content = getResString(R.string.prompt_medical_eva_good_tip);
            }else if ("2".equals(doctorEva)) {
                content = getResString(R.string.prompt_medical_eva_evil_tip);
            }
            if(!TextUtils.isEmpty(content) && msg != null ) {
                msg.setMsgCode("0000000");
                msg.updateMsgContent("evaContent", content);
                MessageStore.getInstance().updateMsg(msg);
            }
            // Passes the server's message, not a tip string, together with the parsed follow-up.
            sendSuccess(sysTime, message, followUp);

        } catch (JsonException e) {
            LogUtils.e(e);
            // Data that can't be parsed is reported as a failure with an empty message.
            sendFailure(sysTime, "", ERROR_CODE);
        }
    }
}
