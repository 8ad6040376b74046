/*
 * Mutable bean for one health record: the record's own fields plus the state of its report-reading
 * list, all with getters and setters except picList, which only has a getter. recorderType tells
 * ordinary record kinds from an abnormal physical check, while reportCount, optTime and status
 * describe the doctors' readings of the record and are kept as text.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

import photo.PicBean;

/**
 * A health record file (or a physical-check record, recorder type 4).
 */
public class PhysicalCheckRecord implements Serializable {
    /**
     * Fixed so serialized records stay readable when compatible fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String healthRecordName;
    private String fileName;
    // 0-3 record kinds, 4 = abnormal physical check
    private int recorderType;
    // server time "yyyyMMddHHmmssSSS"
    private String checkTime;
    private String hospitalName;
    private String roomName;
    // (sic) the record's description
    private String descripiton;
    // number of report readings, as text
    private String reportCount;
    // paging mark of the report-reading list
    private String optTime;
    // report-reading state "0", "2", "3" or "4"
    private String status;
    /**
     * Set only through setHavePic; nothing here reads picList to compute it.
     */
    private boolean havePic;
    /**
     * Has no setter and no initial value, so it stays null unless filled from outside the class;
     * check for null before iterating.
     */
    private ArrayList<PicBean> picList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHealthRecordName() {
        return healthRecordName;
    }

    public void setHealthRecordName(String healthRecordName) {
        this.healthRecordName = healthRecordName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns a plain int, so a record whose type was never set reads as 0, the first record kind.
     */
    public int getRecorderType() {
        return recorderType;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDescripiton() {
        return descripiton;
    }

    public void setDescripiton(String descripiton) {
        this.descripiton = descripiton;
    }

    public String getReportCount() {
        return reportCount;
    }

    public void setReportCount(String reportCount) {
        this.reportCount = reportCount;
    }

    /**
     * Held as opaque text; nothing in this class interprets it.
     */
    public String getOptTime() {
        return optTime;
    }

    public void setOptTime(String optTime) {
        this.optTime = optTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHavePic() {
        return havePic;
    }

    public void setHavePic(boolean havePic) {
        this.havePic = havePic;
    }


    public ArrayList<PicBean> getPicList() {
        return picList;
    }
}
