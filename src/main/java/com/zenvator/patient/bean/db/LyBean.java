/*
 * Holds one leave message to a doctor, with the doctor's reply, as plain Serializable fields that
 * each have a getter and a setter and no logic.
 */
package com.zenvator.patient.bean.db;

import java.io.Serializable;

/**
 * A leave message (留言) to a doctor and the doctor's reply.
 */
public class LyBean implements Serializable {
    /**
     * The serial version is fixed, so serialized instances stay readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Strings start empty, not null, so a default bean shows blanks. MsgBean returns such a bean
     * when its content is not JSON.
     */
    private String id = "";
    private String doctorId = "";
    private String doctorName = "";
    private String content = "";
    private String leavePicture = "";
    private String thumbnailPicture = "";
    // server time yyyyMMddHHmmssSSS
    private String leaveTime = "";
    private String replyContent = "";
    /**
     * Times are kept as the raw server strings; nothing here parses them.
     */
    private String replyTime = "";
    // no reply came in time
    private boolean expire;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeavePicture() {
        return leavePicture;
    }

    public void setLeavePicture(String leavePicture) {
        this.leavePicture = leavePicture;
    }

    public String getThumbnailPicture() {
        return thumbnailPicture;
    }

    public void setThumbnailPicture(String thumbnailPicture) {
        this.thumbnailPicture = thumbnailPicture;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }
}
