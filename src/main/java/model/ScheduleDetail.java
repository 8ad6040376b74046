/*
 * Mutable bean used two ways: as one booked visit through the appointment fields, or as a doctor's
 * schedule, where offLineList and onLineList hold DayItem days. Each DayItem holds an array of
 * DaySlot, so a schedule is a tree of list, day and slot; a slot carries its own date, time limit,
 * price, appointment type and a status that decides whether it can be booked. Both lists start
 * null and are only set through their setters, so check them before iterating.
 */
package model;

import java.io.Serializable;
import java.util.List;

/**
 * A booked visit (appointment row) and, when loaded for one doctor, that doctor's place and
 * two-week schedule (offline and online lists of days).
 */
public class ScheduleDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String clinicName;
    private String doctorId;
    private String doctorName;
    private String doctorAvatar;
    private String appointNum;
    // 1, 2 or 3; type 3 has no place
    private int apptType;
    private String place;
    // server date digits, e.g. "20240105"
    private String treatDate;
    /**
     * Kept as text exactly as set; nothing here checks it against treatDate.
     */
    private String timeLimit;
    // "0" marks a new booking
    private String status;
    private List<DayItem> offLineList;
    private List<DayItem> onLineList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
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

    public String getAppointNum() {
        return appointNum;
    }

    public void setAppointNum(String appointNum) {
        this.appointNum = appointNum;
    }

    /**
     * Returns 0 when never set, which is none of the types 1 to 3.
     */
    public int getApptType() {
        return apptType;
    }

    public void setApptType(int apptType) {
        this.apptType = apptType;
    }

    /**
     * May be null, and is for type 3, which has no place.
     */
    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getTreatDate() {
        return treatDate;
    }

    public void setTreatDate(String treatDate) {
        this.treatDate = treatDate;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DayItem> getOffLineList() {
        return offLineList;
    }

    /**
     * Stores the passed list itself, so later changes to the caller's list show up here.
     */
    public void setOffLineList(List<DayItem> offLineList) {
        this.offLineList = offLineList;
    }

    public List<DayItem> getOnLineList() {
        return onLineList;
    }

    public void setOnLineList(List<DayItem> onLineList) {
        this.onLineList = onLineList;
    }

    /**
     * One day of a doctor's schedule with its time slots (morning, afternoon, evening).
     */
    public static class DayItem implements Serializable {
        private static final long serialVersionUID = 1L;

        // date digits "yyyyMMdd"
        private String treatDate;
        /**
         * Starts null and may be of any length, so iterate by its length rather than assuming
         * three entries.
         */
        private DaySlot[] dayBeans;

        public String getTreatDate() {
            return treatDate;
        }

        public void setTreatDate(String treatDate) {
            this.treatDate = treatDate;
        }

        /**
         * Returns the array itself, so changing one slot's status through it changes it for every
         * holder of this DayItem.
         */
        public DaySlot[] getDayBeans() {
            return dayBeans;
        }

        public void setDayBeans(DaySlot[] dayBeans) {
            this.dayBeans = dayBeans;
        }

        /**
         * One bookable slot of a day.
         */
        public static class DaySlot implements Serializable {
            private static final long serialVersionUID = 1L;

            // 1 bookable, 2 full, 4 unavailable, other values hidden
            private int status;
            /**
             * Nothing ties this to the enclosing DayItem's treatDate; the two are set separately.
             */
            private String treatDate;
            private String timeLimit;
            /**
             * Price is text as received; parse it before arithmetic.
             */
            private String price;
            /**
             * Reads 0 when never set; this class gives no meaning to its values.
             */
            private int appointmentType;

            /**
             * A slot whose status was never set reads 0, which falls under the hidden case, not
             * bookable.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getTreatDate() {
                return treatDate;
            }

            public void setTreatDate(String treatDate) {
                this.treatDate = treatDate;
            }

            public String getTimeLimit() {
                return timeLimit;
            }

            public void setTimeLimit(String timeLimit) {
                this.timeLimit = timeLimit;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public int getAppointmentType() {
                return appointmentType;
            }

            public void setAppointmentType(int appointmentType) {
                this.appointmentType = appointmentType;
            }
        }
    }
}
