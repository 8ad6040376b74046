/*
 * Searches organisations by name through OrgListService, which is given this search path.
 */
package task;

import android.content.Context;

import service.OrgListService;

/** One page (20) of the organisations whose name holds the keyword. */
public class SearchOrgTask extends OrgListService {

    public SearchOrgTask(Context context) {
        super(context, "v34/patient/org/search");
    }

    public void setParams(int pageNo, String keyword) {
        putParam("keyword", keyword);
        putIntParam("pageNo", pageNo);
        // The page size is always 20, so callers control only pageNo.
        putIntParam("pageSize", 20);
    }
}
