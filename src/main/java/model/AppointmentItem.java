/*
 * Plain holder for one row of the booking history, with a getter and setter for each field and no
 * logic or validation.
 */
package model;

/**
 * One row of the patient's booking history: an outpatient booking (apptType 0) or a clinic
 * booking (1..3). Times are server date digits; timeRange "1".."3" is the half-day.
 */
public class AppointmentItem {
    private String id;
    /**
     * An unset value reads 0, the outpatient kind.
     */
    private int apptType;
    /**
     * Kept as text; nothing here parses or checks the digits.
     */
    private String createTime;
    private String treatTime;
    /**
     * Text, not a number, so "1" to "3" must be compared as strings.
     */
    private String timeRange;
    private String doctorId;
    private String doctorName;
    private String doctorAvatar;
    private String place;
    // "0" = cancelled
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getApptType() {
        return apptType;
    }

    public void setApptType(int apptType) {
        this.apptType = apptType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTreatTime() {
        return treatTime;
    }

    public void setTreatTime(String treatTime) {
        this.treatTime = treatTime;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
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

    public String getDoctorAvatar() {
        return doctorAvatar;
    }

    public void setDoctorAvatar(String doctorAvatar) {
        this.doctorAvatar = doctorAvatar;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
