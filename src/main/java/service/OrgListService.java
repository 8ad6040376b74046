/*
 * Loads organisations and builds each OrgBean by hand from an array element, with its id, short
 * name and logo. The public constructor uses the followed-organisations path. The protected
 * constructor lets a subclass such as OrgSearchService reuse the same parsing against another
 * path.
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
import model.OrgBean;

/** The organisations the patient follows. */
public class OrgListService extends HttpTask<List<OrgBean>> {

    public OrgListService(Context context) {
        this(context, "v34/patient/org/followed");
    }

    /**
     * A subclass passes its own path here and inherits onSuccess unchanged.
     */
    protected OrgListService(Context context, String path) {
        super(context, "ip_port", "api-web/", path);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            // A data string that is not an array throws here, and the catch reports a data error.
            JsonArray array = new JsonArray(data);
            List<OrgBean> orgs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                OrgBean org = new OrgBean();
                org.setId(JsonUtils.getString(item, "id"));
                org.setShortName(JsonUtils.getString(item, "shortName"));
                org.setOrgLogo(JsonUtils.getString(item, "orgLogo"));
                orgs.add(org);
            }
            sendSuccess(sysTime, msg, orgs);
        } catch (JsonException e) {
            sendDataError(sysTime, e);
        }
    }
}
