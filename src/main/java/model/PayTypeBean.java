package model;

import com.zenvator.utils.JsonUtils;

import java.io.Serializable;

import json.JsonObject;

/**
 * One pay channel offered for a service (request.DataRequest): a service card, a count of free
 * uses, the patient's own account or an organisation account.
 */
public class PayTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    // "0" card, "1" free uses (both unpriced), "2" the patient's account, "3".."5" org accounts;
    // also the level of the channel's logo
    private final String payType;
    // the price for priced channels, the uses left for type "1"
    private final String priceOrCount;
    private final String payId;
    private final String payPackageId;
    // why the channel can't be used: "1" no account, "2" other, "3" not enough money
    private final String reason;
    private final String payName;
    private final String orgShortName;
    // "0" = can't be used now
    private final String isAvail;

    public PayTypeBean(JsonObject json) {
        payType = JsonUtils.getString(json, "payType");
        priceOrCount = JsonUtils.getString(json, "priceOrCount");
        payId = JsonUtils.getString(json, "payId");
        payPackageId = JsonUtils.getString(json, "payPackageId");
        reason = JsonUtils.getString(json, "reason");
        payName = JsonUtils.getString(json, "payName");
        orgShortName = JsonUtils.getString(json, "orgShortName");
        isAvail = JsonUtils.getString(json, "isAvail");
    }

    public String getPayType() {
        return payType;
    }

    public String getPriceOrCount() {
        return priceOrCount;
    }

    public String getPayId() {
        return payId;
    }

    public String getPayPackageId() {
        return payPackageId;
    }

    public String getReason() {
        return reason;
    }

    public String getPayName() {
        return payName;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getIsAvail() {
        return isAvail;
    }
}
