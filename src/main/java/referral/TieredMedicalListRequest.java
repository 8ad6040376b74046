package referral;

import android.content.Context;

import com.zenvator.patient.R;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.TieredMedicalBean;

/**
 * 分级诊疗记录: the patient's current referrals, newest first; with history, the cancelled ones.
 */
public class TieredMedicalListRequest extends HttpTask<List<TieredMedicalBean>> {

    public TieredMedicalListRequest(Context context) {
        this(context, false);
    }

    public TieredMedicalListRequest(Context context, boolean history) {
        super(context, "ip_port", "api-web/", history ? "v26/patient/referral/history" : "v26/patient/referral/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonArray array = new JsonArray(data);
            List<TieredMedicalBean> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(parse(JsonUtils.getJsonObjectAt(array, i)));
            }
            sendSuccess(sysTime, msg, list);
        } catch (JsonException e) {
            LogUtils.e(e);
            sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
        }
    }

    static TieredMedicalBean parse(JsonObject json) {
        TieredMedicalBean bean = new TieredMedicalBean();
        bean.setRefId(JsonUtils.getString(json, "refId"));
        bean.setRecOrgShortName(JsonUtils.getString(json, "recOrgShortName"));
        bean.setRecOrgLogo(JsonUtils.getString(json, "recOrgLogo"));
        bean.setTraOrgShortName(JsonUtils.getString(json, "traOrgShortName"));
        bean.setRefDoctorName(JsonUtils.getString(json, "refDoctorName"));
        bean.setCreateTime(JsonUtils.getString(json, "createTime"));
        bean.setStatus(JsonUtils.getString(json, "status"));
        return bean;
    }
}
