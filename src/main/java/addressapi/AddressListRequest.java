/*
 * Fetches the patient's address list. The success data is parsed as a JSON array into Address
 * beans, which are passed on together with the server time and message.
 */
package addressapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.List;

import http.HttpTask;
import model.Address;

/** The patient's delivery addresses. */
public class AddressListRequest extends HttpTask<List<Address>> {

    public AddressListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v10/patient/address/list");
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.listFromJson(data, Address.class));
    }
}
