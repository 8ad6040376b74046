/*
 * Extends DoctorBean with a price and doctor-prefixed getters that read the inherited name, title
 * and exports; price has a getter only.
 */
package model;

/** A doctor of the organisation who reads reports, with the reading's price. */
public class DoctorItem extends DoctorBean {
    private static final long serialVersionUID = 1L;

    private String price;

    public String getDoctorName() {
        return getName();
    }

    public String getDoctorTitle() {
        return getTitle();
    }

    public String getDoctorExports() {
        return getExports();
    }

    public String getPrice() {
        return price;
    }
}
