package model;

import com.zenvator.utils.JsonUtils;

import java.io.Serializable;

import json.JsonObject;

/**
 * One service option an order can be placed for (OrderServiceDetailActivity): the service, the
 * organisation giving it, its price and the uses left, with the server's texts for the confirm
 * button and the discount.
 */
public class OrderServiceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String serviceId;
    private final String serviceName;
    private final String orgShortName;
    private final String price;
    // uses left, "" when not counted
    private final String count;
    private final boolean avail;
    // text of the confirm button, e.g. "Pay 20.00"
    private final String cfmPayDes;
    // discount text, "" for none
    private final String dctPriceDes;
    private boolean select;

    public OrderServiceBean(JsonObject json) {
        serviceId = JsonUtils.getString(json, "serviceId");
        serviceName = JsonUtils.getString(json, "serviceName");
        orgShortName = JsonUtils.getString(json, "orgShortName");
        price = JsonUtils.getString(json, "price");
        count = JsonUtils.getString(json, "count");
        avail = !"0".equals(JsonUtils.getString(json, "isAvail"));
        cfmPayDes = JsonUtils.getString(json, "cfmPayDes");
        dctPriceDes = JsonUtils.getString(json, "dctPriceDes");
        select = "1".equals(JsonUtils.getString(json, "isSelect"));
    }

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
