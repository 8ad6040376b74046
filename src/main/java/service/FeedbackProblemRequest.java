/*
 * Loads the feedback problem list with no parameters and reuses DoctorBean to hold each problem's
 * id and name. onSuccess parses data as an array and skips any element for which getJsonObjectAt
 * returns null. A JsonException goes to sendDataError.
 */
package service;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;

/**
 * 获取反馈问题列表: data is an array of {"id","name"}; each problem comes back as a DoctorBean
 * holding that id and name.
 */
public class FeedbackProblemRequest extends HttpTask<List<DoctorBean>> {

    public FeedbackProblemRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/feedback/problemList");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonArray array = new JsonArray(data);
            List<DoctorBean> problems = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                // A null element is dropped rather than added, so the result can be shorter than
                // the array. The other hand-written list parsers here have no such check.
                if (item != null) {
                    DoctorBean problem = new DoctorBean();
                    problem.setId(JsonUtils.getString(item, "id"));
                    problem.setName(JsonUtils.getString(item, "name"));
                    problems.add(problem);
                }
            }
            sendSuccess(sysTime, msg, problems);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
