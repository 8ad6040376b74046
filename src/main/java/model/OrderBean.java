/*
 * Holds one order as the server describes it, with text for display (payName, totalView,
 * balanceStatusName) and codes for logic (bizType, balanceStatus). Only the status and its label
 * have setters, so they are the only parts code can change after loading, for example when marking
 * an order paid or cancelled.
 */
package model;

/**
 * One order of the patient (OrderListActivity, OrderDetailActivity): what is paid for, its total
 * and its state ("0" unpaid, "1" paid, "2" cancelled or refunded, "99" done).
 */
public class OrderBean {
    private String orderId;
    // what the order pays for, e.g. "Report reading: Wang Fang"
    private String payName;
    private String bizType;
    // what is bought, e.g. the prescription of a prescription order (bizType "27")
    private String serviceId;
    private String serviceTypeName;
    private String orgShortName;
    // the total as shown, e.g. "¥20.00"
    private String totalView;
    // server time "yyyyMMddHHmmssSSS"
    private String createTime;
    // the channel it was paid through, "" while unpaid
    private String payTypeName;
    private String balanceStatus;
    private String balanceStatusName;

    public String getOrderId() {
        return orderId;
    }

    public String getPayName() {
        return payName;
    }

    public String getBizType() {
        return bizType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    /**
     * Display text that includes the currency sign, not a number to compute with.
     */
    public String getTotalView() {
        return totalView;
    }

    /**
     * 17 digits wide, so plain string comparison sorts orders by creation time.
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

    /**
     * Change this together with setBalanceStatusName, e.g. "2" with its cancelled label, or the
     * code and the shown text disagree.
     */
    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    public String getBalanceStatusName() {
        return balanceStatusName;
    }

    public void setBalanceStatusName(String balanceStatusName) {
        this.balanceStatusName = balanceStatusName;
    }
}
