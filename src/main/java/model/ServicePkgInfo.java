/*
 * The outer class only groups ServicePkgItem; it has no fields and is not Serializable itself,
 * while the nested item is, with all three values held as text.
 */
package model;

import java.io.Serializable;

/**
 * The items of a service package.
 */
public class ServicePkgInfo {

    /** One hospital offering a package item: its price and the uses left ("-1" no limit). */
    public static class ServicePkgItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String hospitalName;
        private String price;
        private String count;

        public String getHospitalName() {
            return hospitalName;
        }

        public String getPrice() {
            return price;
        }

        public String getCount() {
            return count;
        }
    }
}
