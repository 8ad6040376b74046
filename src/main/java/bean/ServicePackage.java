/*
 * A serializable description of a package. Every string defaults to "" and serviceIds to an empty
 * list, so the getters return null only after a setter stores null. status, validDays and price
 * are kept as strings.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service package an organisation offers.
 */
public class ServicePackage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String orgId = "";
    private String pkgName = "";
    private String intro = "";
    private String imgUrl = "";
    // 2 shows the red label
    private String status = "";
    private String validDays = "";
    private String price = "";
    // the patient's purchase of it, "" when not bought
    private String buyPkgId = "";
    // the services it covers, 17..20
    private List<Integer> serviceIds = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Text, so the red-label check compares it with "2" as a string.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidDays() {
        return validDays;
    }

    public void setValidDays(String validDays) {
        this.validDays = validDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * An empty result marks the package as not bought; any other value is the purchase id.
     */
    public String getBuyPkgId() {
        return buyPkgId;
    }

    public void setBuyPkgId(String buyPkgId) {
        this.buyPkgId = buyPkgId;
    }

    /**
     * Returns the field itself, not a copy, so changes a caller makes to the list alter the bean.
     */
    public List<Integer> getServiceIds() {
        return serviceIds;
    }

    /**
     * Replaces the list reference; passing null undoes the empty-list default.
     */
    public void setServiceIds(List<Integer> serviceIds) {
        this.serviceIds = serviceIds;
    }
}
