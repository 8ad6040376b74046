/*
 * Sends a product purchase together with its pay channel details. Nothing is parsed from a
 * successful reply, and a failure reply is turned into a numeric code for the caller.
 */
package productapi;

import android.content.Context;

import http.HttpTask;

/**
 * 购买健康产品: buys a product through the pay channel chosen in PayActivity. Code 2002: it can't
 * be bought any more (no longer offered, or bought already).
 */
public class BuyPackageRequest extends HttpTask<Void> {

    public BuyPackageRequest(Context context) {
        super(context, "ip_port", "api-web/", "v23/patient/product/buy");
    }

    public void setParams(String packageId, String payType, String priceOrCount, String payId, String orgId, String payPackageId) {
        putParam("packageId", packageId);
        putParam("payType", payType);
        putParam("priceOrCount", priceOrCount);
        putParam("payId", payId);
        putParam("orgId", orgId);
        putParam("payPackageId", payPackageId);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        sendFailure(sysTime, message, "2002".equals(code) ? 2002 : ERROR_CODE);
    }
}
