/*
 * An immutable value for the consult tab's current home. All three fields are final and set only
 * in the constructor, and toString lists all three.
 */
package bean;

import java.io.Serializable;

/** The home the consult tab shows: homeId "0" is the patient's own, any other an organisation. */
public class OrgHomeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared as a string with "0"; the id is never parsed as a number here.
     */
    private final String homeId;
    private final String homeName;
    private final String orgLogo;

    public OrgHomeInfo(String homeId, String homeName, String orgLogo) {
        this.homeId = homeId;
        this.homeName = homeName;
        this.orgLogo = orgLogo;
    }

    public String getHomeId() {
        return homeId;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    /**
     * There is no equals override, so two infos holding the same fields are still different
     * objects.
     */
    @Override
    public String toString() {
        return "OrgHomeInfo{homeId=" + homeId + ", homeName=" + homeName + ", orgLogo=" + orgLogo + "}";
    }
}
