/*
 * Mutable bean for one prescription and, during ordering, its price breakdown and delivery
 * address; every field has a getter and setter. prescType selects herbal or western handling,
 * buyStatus decides what buying allows, and the price fields stay empty until setPrice copies them
 * from another Prescription passed in. Medicine lines live in the nested Medicine class, held in
 * medicineList, which starts as an empty ArrayList so it can be iterated without a null check
 * until a setter replaces it.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A prescription: its medicines, its buying state and, while an order is made, its prices and
 * delivery address.
 */
public class Prescription implements Serializable {
    private static final long serialVersionUID = 1L;

    private String prescId;
    // 1 = herbal (doses, medicine form), other values = western medicine
    private int prescType;
    private String medicineName;
    private String doctorName;
    private String orgName;
    // server times "yyyyMMddHHmmssSSS"
    private String createTime;
    private String prescEndTime;
    private String doctorAdvice;
    /**
     * Starts as an empty list, but setMedicineList stores the passed list itself, so passing null
     * brings back the null case and later changes to the caller's list show up here.
     */
    private List<Medicine> medicineList = new ArrayList<>();
    // index into the medicine form names
    private int medicineForm;
    /**
     * dayTimes and usage are free text, stored without parsing.
     */
    private String dayTimes;
    // number of doses
    private int prescNum;
    private String usage;
    // -1 hidden, 0 buyable, 1 ordered, 2 expired, 3 unpaid
    private int buyStatus;
    private String orderId;
    private String buyManual;
    // 1 = the medicine form can be chosen
    private int isOpenForm;
    /**
     * Price parts are kept as received text, so adding them up needs parsing first; totlePrice
     * carries the total separately and is never computed from the parts here.
     */
    private String medicineFormPrice;
    private String prescNumPrice;
    private String packagePrice;
    private String expressPrice;
    // (sic) total price
    private String totlePrice;
    // the delivery address (bySelf "1" = self pickup)
    private Address address;

    public String getPrescId() {
        return prescId;
    }

    public void setPrescId(String prescId) {
        this.prescId = prescId;
    }

    public int getPrescType() {
        return prescType;
    }

    public void setPrescType(int prescType) {
        this.prescType = prescType;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPrescEndTime() {
        return prescEndTime;
    }

    public void setPrescEndTime(String prescEndTime) {
        this.prescEndTime = prescEndTime;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this prescription.
     */
    public List<Medicine> getMedicineList() {
        return medicineList;
    }

    public void setMedicineList(List<Medicine> medicineList) {
        this.medicineList = medicineList;
    }

    public int getMedicineForm() {
        return medicineForm;
    }

    public void setMedicineForm(int medicineForm) {
        this.medicineForm = medicineForm;
    }

    public String getDayTimes() {
        return dayTimes;
    }

    public void setDayTimes(String dayTimes) {
        this.dayTimes = dayTimes;
    }

    public int getPrescNum() {
        return prescNum;
    }

    public void setPrescNum(int prescNum) {
        this.prescNum = prescNum;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    /**
     * Returns 0 (buyable) when the status was never set, since int fields default to 0; -1 must be
     * set explicitly to hide buying.
     */
    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBuyManual() {
        return buyManual;
    }

    public void setBuyManual(String buyManual) {
        this.buyManual = buyManual;
    }

    /**
     * Any value other than 1, including the default 0, means the form cannot be chosen.
     */
    public int getIsOpenForm() {
        return isOpenForm;
    }

    public void setIsOpenForm(int isOpenForm) {
        this.isOpenForm = isOpenForm;
    }

    public String getMedicineFormPrice() {
        return medicineFormPrice;
    }

    public void setMedicineFormPrice(String medicineFormPrice) {
        this.medicineFormPrice = medicineFormPrice;
    }

    public String getPrescNumPrice() {
        return prescNumPrice;
    }

    public void setPrescNumPrice(String prescNumPrice) {
        this.prescNumPrice = prescNumPrice;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(String expressPrice) {
        this.expressPrice = expressPrice;
    }

    public String getTotlePrice() {
        return totlePrice;
    }

    public void setTotlePrice(String totlePrice) {
        this.totlePrice = totlePrice;
    }

    /**
     * Copies the price fields (and the dose count they depend on) from a price reply.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Stores the given Address as is, with no copy; null is accepted.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Overwrites the five price fields and prescNum with the values of price, leaving id,
     * medicines, address and buy state untouched; price must not be null, since each getter call
     * on it would throw NullPointerException. For example, if price carries prescNum 7 while this
     * object has 5, this object ends up with 7, so the dose count matches the prices just copied.
     */
    public void setPrice(Prescription price) {
        this.medicineFormPrice = price.getMedicineFormPrice();
        this.prescNumPrice = price.getPrescNumPrice();
        this.prescNum = price.getPrescNum();
        this.packagePrice = price.getPackagePrice();
        this.expressPrice = price.getExpressPrice();
        this.totlePrice = price.getTotlePrice();
    }

    /**
     * One medicine line of a prescription.
     */
    public static class Medicine implements Serializable {
        private static final long serialVersionUID = 1L;

        private String medicineName;
        private String specification;
        // number of drug conflicts, shown as asterisks
        private int conflictsNum;
        // (sic) special description
        private String speciaDesc;
        // quantity, may be fractional for herbal doses
        private double medicineNum;
        private String unit;
        private String usage;
        // unit price text
        private String price;

        public String getMedicineName() {
            return medicineName;
        }

        public void setMedicineName(String medicineName) {
            this.medicineName = medicineName;
        }

        public String getSpecification() {
            return specification;
        }

        public void setSpecification(String specification) {
            this.specification = specification;
        }

        /**
         * Returns 0 when the value was never set, which means no asterisks.
         */
        public int getConflictsNum() {
            return conflictsNum;
        }

        public void setConflictsNum(int conflictsNum) {
            this.conflictsNum = conflictsNum;
        }

        public String getSpeciaDesc() {
            return speciaDesc;
        }

        public void setSpeciaDesc(String speciaDesc) {
            this.speciaDesc = speciaDesc;
        }

        /**
         * Returned as a double, so a whole count such as 2 becomes "2.0" through String.valueOf;
         * format it before display.
         */
        public double getMedicineNum() {
            return medicineNum;
        }

        public void setMedicineNum(double medicineNum) {
            this.medicineNum = medicineNum;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getUsage() {
            return usage;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        /**
         * Unit price only, as text; no line total is computed anywhere in this class.
         */
        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
