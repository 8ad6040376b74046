/*
 * Serializable holder for one delivery address. It is read and written only through plain getters
 * and setters, with no checks or derived values.
 */
package model;

import java.io.Serializable;

/**
 * A delivery address of the patient: recipient, phone, area (province, city and district ids of
 * the area data) and street. isDefault 2 marks the default address. bySelf is the order's
 * delivery choice ("0" delivery, "1" pick up yourself, "" none yet).
 */
public class Address implements Serializable {
    /**
     * A fixed value, so serialized Address objects stay readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String addressId;
    private String userName;
    private String phoneNo;
    private String provinceId;
    private String cityInt;
    private String areaId;
    private String address;
    /**
     * An int, so an address never given a value reads 0, which is not the default mark 2.
     */
    private int isDefault;
    /**
     * Starts at "", so an address that never had a delivery choice reads as none yet rather than
     * null.
     */
    private String bySelf = "";

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityInt() {
        return cityInt;
    }

    public void setCityInt(String cityInt) {
        this.cityInt = cityInt;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getBySelf() {
        return bySelf;
    }

    public void setBySelf(String bySelf) {
        this.bySelf = bySelf;
    }
}
