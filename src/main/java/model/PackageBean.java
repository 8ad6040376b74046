/*
 * One class serves two kinds of package. A doctor's membership package uses packId, packType,
 * valid, packPrice and typeList. An organisation's health product uses packageId, packageName,
 * packageDesc, serviceDays, price, productContent, isBuy and total. The other kind's fields stay
 * null, or 0 for total, so which id is non-null tells the kinds apart. TypeItem records only a
 * count, and its service type is its position in typeList.
 */
package model;

import java.io.Serializable;
import java.util.List;

/**
 * A package on sale: a doctor's membership (VIP) package, or an organisation's health product.
 * Each kind fills its own fields.
 */
public class PackageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    // id of a doctor's membership (VIP) package
    private String packId;
    // level of the package, index into R.array.pack_types
    private String packType;
    // days the membership lasts
    private String valid;
    private String packPrice;
    // service counts by type: chat, message, outpatient, report reading, consultation ("-1" = unlimited)
    private List<TypeItem> typeList;
    // id of an organisation's health product (package)
    private String packageId;
    private String packageName;
    private String packageDesc;
    private String serviceDays;
    private String price;
    private String productContent;
    // "0" = can be bought, "1" = bought
    private String isBuy;
    // how many are left for sale
    private int total;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    /**
     * Kept as text, so parse it to an int before using it as the array index; e.g. "2" selects the
     * third entry.
     */
    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getPackPrice() {
        return packPrice;
    }

    public void setPackPrice(String packPrice) {
        this.packPrice = packPrice;
    }

    /**
     * Returns the stored list itself; the setter also keeps the caller's list, so edits made
     * through either reference are shared.
     */
    public List<TypeItem> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<TypeItem> typeList) {
        this.typeList = typeList;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public String getServiceDays() {
        return serviceDays;
    }

    public void setServiceDays(String serviceDays) {
        this.serviceDays = serviceDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductContent() {
        return productContent;
    }

    public void setProductContent(String productContent) {
        this.productContent = productContent;
    }

    /**
     * Test with "1".equals(getIsBuy()) to see whether the package is already bought.
     */
    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    /**
     * Returns 0 both when nothing is left and when the total was never set, since an int field
     * defaults to 0.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** One service type of a membership package and how many of it the package holds. */
    public static class TypeItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String count;

        /**
         * The count is text; "-1" means unlimited and must be checked before any numeric use.
         */
        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
