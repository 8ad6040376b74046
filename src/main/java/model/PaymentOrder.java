/*
 * Read-only carrier of one payment: every field is a String with a getter and no setter, so the
 * amount and time stay as the text they arrived in.
 */
package model;

import java.io.Serializable;

/** One payment of the patient: service, amount text, time (yyyyMMddHHmmssSSS) and balance state. */
public class PaymentOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String totalView;
    private String serviceTypeName;
    private String serviceName;
    /**
     * Seventeen digits: four for the year, then two each for month, day, hour, minute and second,
     * then three for milliseconds.
     */
    private String createTime;
    private String balanceStatusName;

    public String getOrderId() {
        return orderId;
    }

    public String getTotalView() {
        return totalView;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBalanceStatusName() {
        return balanceStatusName;
    }
}
