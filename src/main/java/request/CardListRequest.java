/*
 * Lists the cards of one medical person, filtered by the organisation and source type given to
 * setParams, and parses the reply's data as a JSON list of MedicalCardInfo.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;

import http.HttpTask;
import model.MedicalCardInfo;

/**
 * The cards of a medical person: sourceType 0 all (security card first), 1 the visit cards,
 * 2 the security card (e-card); visit cards only at orgId when it is not empty.
 */
public class CardListRequest extends HttpTask<ArrayList<MedicalCardInfo>> {

    public CardListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/card/list");
    }

    /**
     * sourceType is sent as an int, and relPatientId picks which medical person's cards are
     * listed.
     */
    public void setParams(String orgId, int sourceType, String relPatientId) {
        putParam("orgId", orgId);
        putIntParam("sourceType", sourceType);
        putParam("relPatientId", relPatientId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, MedicalCardInfo.class));
    }
}
