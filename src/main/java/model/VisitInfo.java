/*
 * Mutable bean for one home visit, with every field starting as an empty string rather than null,
 * so callers can read and compare them without null checks until a setter stores null.
 */
package model;

import java.io.Serializable;

/**
 * A home visit whose state changed (message type 31).
 */
public class VisitInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String visitId = "";
    private String orgId = "";
    private String doctorName = "";
    private String visitTime = "";
    private String status = "";

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    /**
     * Status is unchecked text; setStatus stores whatever it is given, including null.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
