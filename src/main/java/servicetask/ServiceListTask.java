/*
 * Fetches the services that can be ordered for one business from the server. The caller sets the
 * five request values with setParams, and onSuccess then reads the response data as a JSON list of
 * OrderServiceBean and passes that list to sendSuccess, together with the server time and message.
 */
package servicetask;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;

import http.HttpTask;
import model.OrderServiceBean;

/**
 * 服务列表: the service options an order for this business can be placed for.
 */
public class ServiceListTask extends HttpTask<ArrayList<OrderServiceBean>> {

    public ServiceListTask(Context context) {
        super(context, "ip_port", "api-web/", "v21/patient/order/services");
    }

    /**
     * @param serviceObjId the doctor or organisation item the service is ordered from
     * @param bizType      the business type (20 report reading, 34 reservation, ...)
     * @param subBizType   the kind within the business type, may be null
     * @param sourceId     the organisation
     * @param price        the caller's price, may be null
     */
    public void setParams(String serviceObjId, int bizType, String subBizType, String sourceId, String price) {
        // Every value is put, including a null subBizType or price; what the base task does with a
        // null value is up to putParam.
        putParam("serviceObjId", serviceObjId);
        // bizType is the only value sent through putIntParam; all the others are sent as strings.
        putIntParam("bizType", bizType);
        putParam("subBizType", subBizType);
        putParam("sourceId", sourceId);
        putParam("price", price);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, OrderServiceBean.class));
    }
}
