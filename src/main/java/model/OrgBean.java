/*
 * Holds an organisation's id, short name and logo URL with getters and setters. It is Serializable
 * with a fixed serialVersionUID, so written instances stay readable while the fields are
 * unchanged.
 */
package model;

import java.io.Serializable;

/**
 * An organisation (clinic or hospital) with its logo and short name.
 */
public class OrgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String shortName;
    // logo image URL
    private String orgLogo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }
}
