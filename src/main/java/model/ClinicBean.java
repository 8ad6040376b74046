/*
 * Holds a clinic's id and name as plain strings with getters and setters; unlike most beans here,
 * it is not Serializable.
 */
package model;

/**
 * A clinic (department) of an organisation that takes bookings.
 */
public class ClinicBean {
    private String clinicId;
    private String clinicName;

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }
}
