/*
 * Describes one doctor taking part in a consultation, with the price as text. All four fields
 * start as "", so a fresh instance returns empty strings rather than null until a setter stores
 * something else.
 */
package model;

import java.io.Serializable;

/**
 * A doctor invited to a consultation (会诊), with the price of taking part.
 */
public class DoctorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorId = "";
    private String doctorName = "";
    // the doctor's chat account
    private String imid = "";
    private String price = "";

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

    /**
     * The accessor pair uses the upper-case name IMID over the imid field.
     */
    public String getIMID() {
        return imid;
    }

    public void setIMID(String imid) {
        this.imid = imid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
