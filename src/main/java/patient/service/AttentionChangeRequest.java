/*
 * Sets the follow state of a doctor or organisation through setParams; there is no onSuccess
 * override here, so the reply is left to HttpTask's own handling.
 */
package patient.service;

import android.content.Context;

import http.HttpTask;

/**
 * 关注/取消关注: follows or unfollows a doctor (type "1") or an organisation (type "4").
 */
public class AttentionChangeRequest extends HttpTask<Void> {

    public AttentionChangeRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/attention/change");
    }

    /**
     * @param type  "1" doctor, "4" organisation
     * @param id    the doctor's or organisation's id
     * @param state "1" follow, "0" unfollow
     */
    public void setParams(String type, String id, String state) {
        putParam("type", type);
        putParam("id", id);
        putParam("state", state);
    }
}
