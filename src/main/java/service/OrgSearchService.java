/*
 * Reuses OrgListService's parsing on the members path and adds orgId through setOrgId.
 */
package service;

import android.content.Context;

/** The member organisations of an organisation. */
public class OrgSearchService extends OrgListService {

    public OrgSearchService(Context context) {
        super(context, "v34/patient/org/members");
    }

    public void setOrgId(String orgId) {
        putParam("orgId", orgId);
    }
}
