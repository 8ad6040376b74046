/*
 * Holds one consult advice with its doctor, organisation, texts, the patient's rating and a list
 * of prescriptions. Every field has a getter and setter. The class is Serializable with a fixed
 * serialVersionUID, so a written instance reads back only while the fields stay compatible.
 */
package model;

import java.io.Serializable;
import java.util.List;

/**
 * A doctor's consult advice (follow-up) with its prescriptions.
 */
public class ConsultAdvice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    // server time "yyyyMMddHHmmssSSS"
    private String endTime;
    /**
     * Set on its own; nothing here keeps this flag and prescList in agreement, so a caller that
     * changes one must also set the other.
     */
    private boolean havePresc;
    private String doctorName;
    private String orgName;
    private String suggestion;
    private String description;
    private String manual;
    // patient's rating of the doctor: "-1" none, "0", "1" or "2"
    private String doctorEva;
    private List<Prescription> prescList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The format is 17 characters wide (4+2+2+2+2+2+3 digits), so plain string comparison of two
     * values orders them in time.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isHavePresc() {
        return havePresc;
    }

    public void setHavePresc(boolean havePresc) {
        this.havePresc = havePresc;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getManual() {
        return manual;
    }

    public void setManual(String manual) {
        this.manual = manual;
    }

    /**
     * Kept as text, so test it with equals, e.g. "-1".equals(getDoctorEva()) for a doctor not
     * rated yet.
     */
    public String getDoctorEva() {
        return doctorEva;
    }

    public void setDoctorEva(String doctorEva) {
        this.doctorEva = doctorEva;
    }

    public List<Prescription> getPrescList() {
        return prescList;
    }

    /**
     * Stores the caller's list itself, and getPrescList returns that same list, so later changes
     * through either reference show in this bean.
     */
    public void setPrescList(List<Prescription> prescList) {
        this.prescList = prescList;
    }
}
