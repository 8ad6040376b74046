/*
 * Read-only holder for one doctor's reading of a health record: who read it and where they work,
 * plus when and what they wrote. All values are text with getters and no setters, so they stay as
 * filled.
 */
package model;

import java.io.Serializable;

/**
 * One report reading of a health record by a doctor.
 */
public class ReportItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String reportInterId;
    private String doctorId;
    private String doctorName;
    private String avatar;
    private String doctorTitle;
    private String doctorExports;
    private String hospitalName;
    private String roomName;
    /**
     * Time is kept as received text; parse it before comparing or sorting readings.
     */
    private String reportInterTime;
    private String reportInterContent;

    public String getReportInterId() {
        return reportInterId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public String getDoctorExports() {
        return doctorExports;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getReportInterTime() {
        return reportInterTime;
    }

    public String getReportInterContent() {
        return reportInterContent;
    }
}
