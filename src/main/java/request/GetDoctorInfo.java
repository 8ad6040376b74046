/*
 * Loads a doctor's profile with the packages on sale and builds the DoctorBean by hand. The
 * top-level fields are copied as strings, then each entry of platPkgList becomes a PackageBean
 * whose typeList is filled from the nested array.
 */
package request;

import android.content.Context;

import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import http.HttpTask;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import model.DoctorBean;
import model.PackageBean;

/** A doctor's profile, ratings and the membership packages on sale (platPkgList). */
public class GetDoctorInfo extends HttpTask<DoctorBean> {

    public GetDoctorInfo(Context context) {
        super(context, "ip_port", "api-web/", "v34/patient/doctor/packages");
    }

    /**
     * The doctor id is the only value this task sets.
     */
    public void setDoctorId(String doctorId) {
        putParam("doctorId", doctorId);
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        try {
            JsonObject json = new JsonObject(data);
            DoctorBean doctor = new DoctorBean();
            doctor.setId(JsonUtils.getString(json, "id"));
            doctor.setName(JsonUtils.getString(json, "name"));
            doctor.setAvatar(JsonUtils.getString(json, "avatar"));
            doctor.setTitle(JsonUtils.getString(json, "title"));
            doctor.setRoomName(JsonUtils.getString(json, "roomName"));
            doctor.setHospitalName(JsonUtils.getString(json, "hospitalName"));
            // The praise counts are copied as strings, not numbers, so callers must parse them
            // before doing arithmetic.
            doctor.setGoodPraise(JsonUtils.getString(json, "goodPraise"));
            doctor.setNormalPraise(JsonUtils.getString(json, "normalPraise"));
            doctor.setBadPraise(JsonUtils.getString(json, "badPraise"));
            List<PackageBean> packages = new ArrayList<>();
            // If getJsonArray returns null, the loop's null check skips it, and the doctor still
            // gets an empty, non-null package list.
            JsonArray array = JsonUtils.getJsonArray(json, "platPkgList");
            for (int i = 0; array != null && i < array.length(); i++) {
                JsonObject item = JsonUtils.getJsonObjectAt(array, i);
                PackageBean pkg = new PackageBean();
                pkg.setPackId(JsonUtils.getString(item, "packId"));
                pkg.setPackType(JsonUtils.getString(item, "packType"));
                pkg.setValid(JsonUtils.getString(item, "valid"));
                pkg.setPackPrice(JsonUtils.getString(item, "packPrice"));
                List<PackageBean.TypeItem> types = new ArrayList<>();
                JsonArray typeArray = JsonUtils.getJsonArray(item, "typeList");
                // Only "count" is read from each type entry. A null typeList gives the package an
                // empty list in the same way.
                for (int j = 0; typeArray != null && j < typeArray.length(); j++) {
                    PackageBean.TypeItem type = new PackageBean.TypeItem();
                    type.setCount(JsonUtils.getString(JsonUtils.getJsonObjectAt(typeArray, j), "count"));
                    types.add(type);
                }
                pkg.setTypeList(types);
                packages.add(pkg);
            }
            doctor.setPlatPkgList(packages);
            sendSuccess(sysTime, msg, doctor);
        } catch (JsonException e) {
            // A JsonException drops the whole doctor: nothing partial is sent, only sendDataError.
            sendDataError(sysTime, e);
        }
    }
}
