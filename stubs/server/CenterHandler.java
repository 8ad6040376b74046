// Stand-in for the organisation's backend: the "me" area (feedback, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The patient's own area: feedback. */
public class CenterHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v34/patient/feedback/problemList":
                return problemList(call);
            case "api-web/v34/patient/feedback/add":
                return addFeedback(call);
            default:
                return null;
        }
    }

    /** The problems a feedback of type "0" (product function) can be about: [{id, name}]. */
    private Reply problemList(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject p : call.store.list("feedbackProblems", r -> true)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(p, "id"));
            item.addProperty("name", Store.str(p, "name"));
            list.add(item);
        }
        return Reply.ok("", list);
    }

    /** Stores a feedback: params type ("0" product function, "2" other), content, problemId, source. */
    private Reply addFeedback(Call call) {
        String type = call.param("type");
        String problemId = call.param("problemId");
        if (call.param("content").trim().isEmpty()) {
            return Reply.fail("Please describe the problem");
        }
        if (type.equals("0") && problemId.isEmpty()) {
            return Reply.fail("Please choose the problem");
        }
        if (!problemId.isEmpty() && call.store.find("feedbackProblems", "id", problemId) == null) {
            return Reply.fail("Unknown problem: " + problemId);
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", Store.str(call.patient, "userId"));
        feedback.addProperty("type", type);
        feedback.addProperty("content", call.param("content"));
        feedback.addProperty("problemId", problemId);
        feedback.addProperty("source", call.param("source"));
        call.store.add("feedback", "id", feedback);
        return Reply.ok("Thank you for your feedback", null);
    }
}
