/*
 * Carries a bookable doctor with hospital, room and price, all as text. It exposes getters only,
 * so code given an instance can read it but cannot change it through this class. Unlike
 * DoctorBean, the id lives in doctorId, and the title and expertise live in doctorTitle and
 * doctorExports.
 */
package model;

import java.io.Serializable;

/**
 * A doctor who takes outpatient bookings, with the price of the booking.
 */
public class DoctorSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private String doctorId;
    private String doctorName;
    private String avatar;
    private String doctorTitle;
    private String doctorExports;
    private String hospitalName;
    private String roomName;
    private String price;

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

    public String getPrice() {
        return price;
    }
}
