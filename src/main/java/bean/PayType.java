/*
 * A read-only serializable pair with no setters and no constructor. Its fields stay null unless
 * code writes them directly.
 */
package bean;

import java.io.Serializable;

/**
 * A way to pay: payType is its key ("wechat", "alipay", "unionpay", "cmb"; the app's config maps
 * it to a channel number), payName what the list shows.
 */
public class PayType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String payType;
    private String payName;

    /**
     * The key that the pay flow matches on; the name only serves display in PayTypeAdapter.
     */
    public String getPayType() {
        return payType;
    }

    public String getPayName() {
        return payName;
    }
}
