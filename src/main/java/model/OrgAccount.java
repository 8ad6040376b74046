/*
 * Read-only view of one organisation account with every value as text, so money and percent must
 * be parsed before arithmetic. Unlike OrgBean, it is not Serializable.
 */
package model;

/** The patient's account at an organisation: its package, money and share; orgStatus "1" = open. */
public class OrgAccount {
    private String orgLogo;
    private String orgShortName;
    private String packageName;
    private String money;
    private String percent;
    private String orgStatus;

    public String getOrgLogo() {
        return orgLogo;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMoney() {
        return money;
    }

    public String getPercent() {
        return percent;
    }

    public String getOrgStatus() {
        return orgStatus;
    }
}
