/*
 * Read-only view of the patient's membership package: every value, counts included, is text, and
 * there are no setters. Each total pairs with a used count by prefix (szTotal and szCount, lyTotal
 * and lyCount, brmzTotal and brmzCount, qymzTotal and qymzCount), except that the consultation
 * count is named orgerHz. Callers parse before arithmetic: a total of "10" with a count of "3"
 * leaves 7 uses. A total of "-1" must be checked first, since subtracting from it gives no usable
 * number.
 */
package model;

import java.io.Serializable;

/**
 * The patient's membership (VIP) package with a doctor: its type, days left, validity, and per service (sz consult, ly message, brmz and qymz outpatient, orger consultation) the total ("-1" = unlimited) and the count used.
 */
public class MyPackage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String packType;
    private String vipLeftDays;
    private String validFrom;
    private String validTo;
    private String szTotal;
    private String szCount;
    private String lyTotal;
    private String lyCount;
    private String brmzTotal;
    private String brmzCount;
    private String qymzTotal;
    private String qymzCount;
    private String orgerHzTotal;
    private String orgerHz;

    public String getPackType() {
        return packType;
    }

    public String getVipLeftDays() {
        return vipLeftDays;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getSzTotal() {
        return szTotal;
    }

    public String getSzCount() {
        return szCount;
    }

    public String getLyTotal() {
        return lyTotal;
    }

    public String getLyCount() {
        return lyCount;
    }

    public String getBrmzTotal() {
        return brmzTotal;
    }

    public String getBrmzCount() {
        return brmzCount;
    }

    public String getQymzTotal() {
        return qymzTotal;
    }

    public String getQymzCount() {
        return qymzCount;
    }

    public String getOrgerHzTotal() {
        return orgerHzTotal;
    }

    public String getOrgerHz() {
        return orgerHz;
    }
}
