/*
 * Builds a feedback submission from four parameters: type goes as an integer and the rest as
 * strings. This class adds no parsing of the reply.
 */
package api;

import android.content.Context;

import http.HttpTask;

/**
 * 提交问题反馈: on success the callback gets the server's message (a thank-you text).
 */
public class FeedbackRequest extends HttpTask<Void> {

    public FeedbackRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/feedback/add");
    }

    /**
     * @param type      2 = other, 0 = product function (then problemId is required)
     * @param content   the text the patient wrote
     * @param problemId id from FeedbackProblemRequest, "" for none
     * @param source    where the feedback comes from ("1" = this app)
     */
    public void addParams(int type, String content, String problemId, String source) {
        putIntParam("type", type);
        putParam("content", content);
        // problemId is sent even when it is empty, so the key is present for every feedback type.
        putParam("problemId", problemId);
        putParam("source", source);
    }
}
