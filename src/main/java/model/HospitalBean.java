/*
 * Read-only holder for a hospital: its id, full name, short name and status, all as text, with no
 * setters. Test the page flag with "1".equals(getStatus()).
 */
package model;

import java.io.Serializable;

/**
 * A hospital of a city; status "1" = it has its own organisation page.
 */
public class HospitalBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String hospitalOrgId;
    private String hospitalOrgName;
    private String shortName;
    private String status;

    public String getHospitalOrgId() {
        return hospitalOrgId;
    }

    public String getHospitalOrgName() {
        return hospitalOrgName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStatus() {
        return status;
    }
}
