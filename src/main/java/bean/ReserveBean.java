/*
 * A serializable reservation record. Most fields are display text from the server, status decides
 * what the patient may still do, and the three times are raw server strings. reserveId starts as
 * "" rather than null.
 */
package bean;

import java.io.Serializable;

/**
 * A reservation of a service of a bought package.
 */
public class ReserveBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String reserveId = "";
    // 17..20, see R.array.reserve_type_name
    private int serviceId;
    // -1 not submitted yet, 0 submitted (can be cancelled), 1 arranged, 2 complete, 3 cancelled
    private int status;
    private String hospitalName;
    private String roomName;
    private String desc;
    private String pcard;
    private String hospitalCertUrl;
    private String hospitalCertNum;
    private String doctorName;
    // server times "yyyyMMddHHmmssSSS"; faceTime is the visit arranged
    private String faceTime;
    private String updateTime;
    private String createTime;
    // the guide the hospital gives for the visit
    private String manual;

    /**
     * Has no setter, like the times and manual; only the display fields and serviceId or status
     * can be changed here.
     */
    public String getReserveId() {
        return reserveId;
    }

    /**
     * Reads 0 when the data lacks it, which is outside the documented 17..20 range.
     */
    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 0 is also the int default, so a bean whose data lacks status reads as submitted and
     * cancellable.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPcard() {
        return pcard;
    }

    public void setPcard(String pcard) {
        this.pcard = pcard;
    }

    public String getHospitalCertUrl() {
        return hospitalCertUrl;
    }

    public void setHospitalCertUrl(String hospitalCertUrl) {
        this.hospitalCertUrl = hospitalCertUrl;
    }

    public String getHospitalCertNum() {
        return hospitalCertNum;
    }

    public void setHospitalCertNum(String hospitalCertNum) {
        this.hospitalCertNum = hospitalCertNum;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Raw text in the server format; no getter here parses it.
     */
    public String getFaceTime() {
        return faceTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getManual() {
        return manual;
    }
}
