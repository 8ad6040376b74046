/*
 * Builds one special service from a JSON object through fromJson, then serves it through getters,
 * with setters only for the organisation id, short name and logo. fromJson reads each field by key
 * with JsonUtils and turns every entry of listDoctor into a DoctorBean, so when the doctor array
 * comes back null the service still ends up with an empty, usable list.
 */
package model;

import com.zenvator.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

/**
 * 特色服务: one special service of an organisation, with its doctors and whether the patient has
 * bought it (isBuy "1").
 */
public class SpecialService implements Serializable {
    private String serviceId;
    private String serviceName;
    private String orgId;
    private String orgShortName;
    private String orgLogo;
    private String introduct;
    private String content;
    private String validDays;
    private String serviceObj;
    private String price;
    private String isBuy;
    /**
     * Starts empty so fromJson can add to it; getListDoctor returns this same list, not a copy.
     */
    private List<DoctorBean> listDoctor = new ArrayList<>();

    /**
     * orgShortName and orgLogo are not read here; they stay null until their setters are called.
     */
    public static SpecialService fromJson(JsonObject json) {
        SpecialService service = new SpecialService();
        service.serviceId = JsonUtils.getString(json, "serviceId");
        service.serviceName = JsonUtils.getString(json, "serviceName");
        service.orgId = JsonUtils.getString(json, "orgId");
        service.introduct = JsonUtils.getString(json, "introduct");
        service.content = JsonUtils.getString(json, "content");
        service.validDays = JsonUtils.getString(json, "validDays");
        service.serviceObj = JsonUtils.getString(json, "serviceObj");
        service.price = JsonUtils.getString(json, "price");
        service.isBuy = JsonUtils.getString(json, "isBuy");
        JsonArray doctors = JsonUtils.getJsonArray(json, "listDoctor");
        // The null check sits in the loop condition, so a null array just skips the loop; each
        // element is parsed by DoctorBean.fromJson in array order, so three entries give a list of
        // three doctors in the same order.
        for (int i = 0; doctors != null && i < doctors.length(); i++) {
            service.listDoctor.add(DoctorBean.fromJson(JsonUtils.getJsonObjectAt(doctors, i)));
        }
        return service;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public void setOrgShortName(String orgShortName) {
        this.orgShortName = orgShortName;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }

    public String getIntroduct() {
        return introduct;
    }

    public String getContent() {
        return content;
    }

    public String getValidDays() {
        return validDays;
    }

    public String getServiceObj() {
        return serviceObj;
    }

    public String getPrice() {
        return price;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public List<DoctorBean> getListDoctor() {
        return listDoctor;
    }
}
