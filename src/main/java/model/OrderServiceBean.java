/*
 * Holds one service option as the server sends it and adds a selection flag. select is the only
 * field with a setter, so a list of options can be marked as chosen while everything else stays as
 * loaded.
 */
package model;

import java.io.Serializable;

/**
 * One service option an order can be placed for (OrderServiceDetailActivity): the service, the
 * organisation giving it, its price and the uses left, with the server's texts for the confirm
 * button and the discount.
 */
public class OrderServiceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serviceId;
    private String serviceName;
    private String orgShortName;
    private String price;
    // uses left, "" when not counted
    private String count;
    private boolean avail;
    // text of the confirm button, e.g. "Pay 20.00"
    private String cfmPayDes;
    // discount text, "" for none
    private String dctPriceDes;
    private boolean select;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getPrice() {
        return price;
    }

    /**
     * An empty string means the uses are not counted, which is different from "0" uses left.
     */
    public String getCount() {
        return count;
    }

    public boolean isAvail() {
        return avail;
    }

    public String getCfmPayDes() {
        return cfmPayDes;
    }

    public String getDctPriceDes() {
        return dctPriceDes;
    }

    /**
     * False for a new instance until setSelect(true) is called.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
