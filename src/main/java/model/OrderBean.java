package model;

import com.zenvator.utils.JsonUtils;

import json.JsonObject;

/**
 * One order of the patient (OrderListActivity, OrderDetailActivity): what is paid for, its total
 * and its state ("0" unpaid, "1" paid, "2" cancelled or refunded, "99" done).
 */
public class OrderBean {
    private final String orderId;
    // what the order pays for, e.g. "Report reading: Wang Fang"
    private final String payName;
    private final String bizType;
    private final String serviceTypeName;
    private final String orgShortName;
    // the total as shown, e.g. "¥20.00"
    private final String totalView;
    // server time "yyyyMMddHHmmssSSS"
    private final String createTime;
    // the channel it was paid through, "" while unpaid
    private final String payTypeName;
    private String balanceStatus;
    private String balanceStatusName;

    public OrderBean(JsonObject json) {
        orderId = JsonUtils.getString(json, "orderId");
        payName = JsonUtils.getString(json, "payName");
        bizType = JsonUtils.getString(json, "bizType");
        serviceTypeName = JsonUtils.getString(json, "serviceTypeName");
        orgShortName = JsonUtils.getString(json, "orgShortName");
        totalView = JsonUtils.getString(json, "totalView");
        createTime = JsonUtils.getString(json, "createTime");
        payTypeName = JsonUtils.getString(json, "payTypeName");
        balanceStatus = JsonUtils.getString(json, "balanceStatus");
        balanceStatusName = JsonUtils.getString(json, "balanceStatusName");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayName() {
        return payName;
    }

    public String getBizType() {
        return bizType;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getTotalView() {
        return totalView;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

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
