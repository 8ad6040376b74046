/*
 * A plain Serializable holder for an outpatient appointment, with one getter and one setter per
 * field and no checks. Setters accept any value, including null strings and state numbers outside
 * 1..9.
 */
package com.zenvator.patient.bean.db;

import java.io.Serializable;

/**
 * An outpatient appointment (门诊预约): the booking sent by AddBookMzActivity, and the appointment
 * messages and details the server returns.
 */
public class MzBean implements Serializable {
    /**
     * The serial version is fixed, so instances that are passed or stored stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Strings default to empty, not null, so a fresh bean reads as blank fields.
     */
    private String mzId = "";
    private String doctorId = "";
    private String doctorName = "";
    private String orgId = "";
    // 0 = for the patient, 1 = for a friend
    private int bookType;
    /**
     * friendName is kept separate from patientName; nothing in this class ties either of them to
     * bookType.
     */
    private String friendName = "";
    private String patientName = "";
    private String tel = "";
    // the medical card bound to the visit
    private String pcard = "";
    // "1" when faceTime holds an hour
    private String isHour = "";
    // server time yyyyMMddHHmmssSSS
    private String faceTime = "";
    private String address = "";
    private String remark = "";
    // when the booking was made
    private String handleTime = "";
    // 1..9, the appointment's state; AppointmentAdapter shows each one
    private int state;
    private String msgDesc = "";
    private String reason = "";
    private String refuse = "";

    public String getMzId() {
        return mzId;
    }

    public void setMzId(String mzId) {
        this.mzId = mzId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPcard() {
        return pcard;
    }

    public void setPcard(String pcard) {
        this.pcard = pcard;
    }

    public String getIsHour() {
        return isHour;
    }

    public void setIsHour(String isHour) {
        this.isHour = isHour;
    }

    public String getFaceTime() {
        return faceTime;
    }

    public void setFaceTime(String faceTime) {
        this.faceTime = faceTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRefuse() {
        return refuse;
    }

    public void setRefuse(String refuse) {
        this.refuse = refuse;
    }
}
