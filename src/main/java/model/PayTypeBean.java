/*
 * Holds one pay channel as plain fields behind getters; nothing in the class sets them, so they
 * carry whatever filled the object. Every field is text, including codes and amounts, so callers
 * compare strings such as "0" rather than numbers.
 */
package model;

import java.io.Serializable;

/**
 * One pay channel offered for a service (request.DataRequest): a service card, a count of free
 * uses, the patient's own account or an organisation account.
 */
public class PayTypeBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    // "0" card, "1" free uses (both unpriced), "2" the patient's account, "3".."5" org accounts;
    // also the level of the channel's logo
    private String payType;
    // the price for priced channels, the uses left for type "1"
    private String priceOrCount;
    private String payId;
    private String payPackageId;
    // why the channel can't be used: "1" no account, "2" other, "3" not enough money
    private String reason;
    private String payName;
    private String orgShortName;
    // "0" = can't be used now
    private String isAvail;

    public String getPayType() {
        return payType;
    }

    /**
     * For type "1" this returns a count of uses, not a price, so read payType before treating it
     * as money.
     */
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
