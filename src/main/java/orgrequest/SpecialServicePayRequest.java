/*
 * Buys a special service: setParams sends how to pay (payType, priceOrCount, payId, payPackageId)
 * and what to buy (serviceId, orgId). Success carries no data, and handleResult turns refusals
 * into failures with a code the caller can branch on.
 */
package orgrequest;

import android.content.Context;

import http.HttpTask;

/**
 * 购买特色服务: buys a special service through the chosen way to pay. Refusals: 2001 (shown),
 * 2002 (the service is gone), 2003 (the account cannot pay: buy by card instead).
 */
public class SpecialServicePayRequest extends HttpTask<Void> {

    public SpecialServicePayRequest(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/specialService/pay");
    }

    public void setParams(String payType, String priceOrCount, String payId, String serviceId, String orgId,
                          String payPackageId) {
        putParam("payType", payType);
        putParam("priceOrCount", priceOrCount);
        putParam("payId", payId);
        putParam("serviceId", serviceId);
        putParam("orgId", orgId);
        putParam("payPackageId", payPackageId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, null);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // The refusal codes pass through as numbers: "2003" gives failure code 2003, while any
        // other code such as "2004" becomes ERROR_CODE. The message passed on is the handler's
        // last argument.
        sendFailure(sysTime, message, code.matches("200[123]") ? Integer.parseInt(code) : ERROR_CODE);
    }
}
