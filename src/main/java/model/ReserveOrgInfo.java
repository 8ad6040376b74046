/*
 * Read-only holder with getters only; price stays text so "0.00" is compared as a string, while
 * count and type are ints and read 0 when never set.
 */
package model;

import java.io.Serializable;

/**
 * A hospital offering a service of a bought package: its price and the uses left.
 */
public class ReserveOrgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // the package purchase and the item, the id an order is placed for
    private String reservationItemBuyId;
    private String hospitalName;
    // "0.00" = free
    private String price;
    // uses left, -1 = no limit
    private int count;
    // 1 = the package states one price and limit for all its hospitals
    private int type;

    public String getReservationItemBuyId() {
        return reservationItemBuyId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Check for -1 before treating this as a remaining count, since -1 is not a real number of
     * uses.
     */
    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
