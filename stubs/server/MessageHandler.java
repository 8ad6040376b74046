// Stand-in for the organisation's backend: the message area.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The patient's messages (collection "messages": the message fields the app reads plus patientId,
 * box "notice" or "oper", sent and read flags), the consultations they are about
 * ("consultations") and the leave messages to doctors ("leaveMessages").
 */
public class MessageHandler implements Handler {
    private static final String BASE = "message-controller-web/message/patient/";

    @Override
    public Reply handle(Call call) {
        if (call.isService("IConsulationService_receiveConsultation")) {
            return replyConsultation(call, false);
        }
        if (call.isService("IConsulationService_refuseConsultation")) {
            return replyConsultation(call, true);
        }
        switch (call.path) {
            case BASE + "getUnSendMessageList":
                return unsentMessages(call);
            case BASE + "updateSendState":
                return acknowledge(call);
            case BASE + "updateReadState":
                return markRead(call);
            case "api-web/v34/patient/leaveMessage/list":
                return leaveMessages(call);
            case "api-web/v34/patient/leaveMessage/add":
                return addLeaveMessage(call);
            default:
                return null;
        }
    }

    /** The patient's messages not acknowledged yet: {noticeMsgs:[...], operMsgs:[...]}. */
    private Reply unsentMessages(Call call) {
        String patientId = call.param("patientId");
        JsonObject data = new JsonObject();
        for (String box : new String[] { "notice", "oper" }) {
            JsonArray list = new JsonArray();
            for (JsonObject m : call.store.list("messages", r -> Store.str(r, "patientId").equals(patientId)
                    && Store.str(r, "box").equals(box) && !r.get("sent").getAsBoolean())) {
                list.add(m);
            }
            data.add(box + "Msgs", list);
        }
        return Reply.ok("", data);
    }

    /** The app has received these messages (msgIds, comma separated): they are not sent again. */
    private Reply acknowledge(Call call) {
        List<String> ids = Arrays.asList(call.param("msgIds").split(","));
        JsonObject sent = new JsonObject();
        sent.addProperty("sent", true);
        for (String id : ids) {
            call.store.update("messages", "msgId", id, sent);
        }
        return Reply.ok("", null);
    }

    /** Every message of the type (msgBiztype) has been read by the patient. */
    private Reply markRead(Call call) {
        String type = call.param("msgBiztype");
        String patientId = Store.str(call.patient, "userId");
        JsonObject read = new JsonObject();
        read.addProperty("read", true);
        for (JsonObject m : call.store.list("messages", r -> Store.str(r, "patientId").equals(patientId)
                && Store.str(r, "msgBiztype").equals(type))) {
            call.store.update("messages", "msgId", Store.str(m, "msgId"), read);
        }
        return Reply.ok("", null);
    }

    /**
     * The patient accepts or refuses a consultation a doctor asked for (data.model.id): only a
     * waiting one ("0"); a finished one answers code 102. A refusal needs its reason.
     */
    private Reply replyConsultation(Call call, boolean refuse) {
        JsonObject model = call.data.getAsJsonObject("model");
        JsonObject message = call.data.getAsJsonObject("patientMessage");
        JsonObject consultation = call.store.find("consultations", "id", Store.str(model, "id"));
        if (consultation == null) {
            return Reply.fail("No such consultation");
        }
        if (!Store.str(consultation, "status").equals("0")) {
            return Reply.fail("102", "The consultation has ended");
        }
        String reason = Store.str(message, "messRefuse");
        if (refuse && reason.trim().isEmpty()) {
            return Reply.fail("Please give the reason");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("status", refuse ? "2" : "1");
        changes.addProperty("refuseReason", reason);
        call.store.update("consultations", "id", Store.str(consultation, "id"), changes);
        return Reply.ok("", null);
    }

    /** The patient's leave messages to the doctor (doctorId), newest first. */
    private Reply leaveMessages(Call call) {
        String doctorId = call.param("doctorId");
        String patientId = Store.str(call.patient, "userId");
        List<JsonObject> found = call.store.list("leaveMessages", r -> Store.str(r, "doctorId").equals(doctorId)
                && Store.str(r, "patientId").equals(patientId));
        found.sort((a, b) -> Store.str(b, "leaveTime").compareTo(Store.str(a, "leaveTime")));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return Reply.ok("", list);
    }

    /** Leaves a message (content) for the doctor (doctorId). */
    private Reply addLeaveMessage(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null) {
            return Reply.fail("No such doctor");
        }
        if (call.param("content").trim().isEmpty()) {
            return Reply.fail("Please write your message");
        }
        JsonObject ly = new JsonObject();
        ly.addProperty("patientId", Store.str(call.patient, "userId"));
        ly.addProperty("doctorId", Store.str(doctor, "id"));
        ly.addProperty("doctorName", Store.str(doctor, "name"));
        ly.addProperty("orgId", call.param("orgId"));
        ly.addProperty("content", call.param("content"));
        ly.addProperty("leaveTime", Store.now());
        ly.addProperty("replyContent", "");
        ly.addProperty("replyTime", "");
        ly.addProperty("expire", "0");
        call.store.add("leaveMessages", "id", ly);
        return Reply.ok("", null);
    }
}
