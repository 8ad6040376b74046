/*
 * One class serves both adding and changing an address: the constructor's flag picks the endpoint.
 * addParams always sends the full address, including its id, and the reply is parsed into the
 * stored Address.
 */
package addressapi;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import http.HttpTask;
import model.Address;

/** Adds a new address or changes one (by addressId); the result is the stored address. */
public class SaveAddressRequest extends HttpTask<Address> {

    public SaveAddressRequest(Context context, boolean isNew) {
        // The endpoint is fixed at construction, so a request built with isNew true cannot later
        // be turned into an update.
        super(context, "ip_port", "api-web/", isNew ? "v10/patient/address/add" : "v10/patient/address/modify");
    }

    public void addParams(Address address) {
        putParam("addressId", address.getAddressId());
        putParam("userName", address.getUserName());
        putParam("phoneNo", address.getPhoneNo());
        putParam("provinceId", address.getProvinceId());
        putParam("cityInt", address.getCityInt());
        putParam("areaId", address.getAreaId());
        putParam("address", address.getAddress());
        // isDefault is the only field sent through putIntParam; the rest go through putParam.
        putIntParam("isDefault", address.getIsDefault());
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, JsonUtils.fromJson(data, Address.class));
    }
}
