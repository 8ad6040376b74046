/*
 * Mutable bean for one referral between two organisations, keeping both sides' names, the
 * receiving side's logo, the referring doctor and the time and state, all as text with a getter
 * and setter each.
 */
package model;

import java.io.Serializable;

/**
 * A tiered-medical referral: from the transferring org to the receiving org.
 */
public class TieredMedicalBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Identifies the referral; stored as given with no format check.
     */
    private String refId;
    // receiving org
    private String recOrgShortName;
    private String recOrgLogo;
    // transferring org
    private String traOrgShortName;
    private String refDoctorName;
    // server time "yyyyMMddHHmmssSSS"
    private String createTime;
    // "0".."3", an index into the referral status texts
    private String status;

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getRecOrgShortName() {
        return recOrgShortName;
    }

    public void setRecOrgShortName(String recOrgShortName) {
        this.recOrgShortName = recOrgShortName;
    }

    public String getRecOrgLogo() {
        return recOrgLogo;
    }

    public void setRecOrgLogo(String recOrgLogo) {
        this.recOrgLogo = recOrgLogo;
    }

    public String getTraOrgShortName() {
        return traOrgShortName;
    }

    public void setTraOrgShortName(String traOrgShortName) {
        this.traOrgShortName = traOrgShortName;
    }

    public String getRefDoctorName() {
        return refDoctorName;
    }

    public void setRefDoctorName(String refDoctorName) {
        this.refDoctorName = refDoctorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Status is text, so convert it to a number before using it as an index, and check it lies in
     * 0 to 3 first; any other value falls outside the status texts.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
