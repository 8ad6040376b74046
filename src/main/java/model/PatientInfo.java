/*
 * Holds one patient record with typed getters and setters, plus a free-form info map for the
 * remaining health fields. Only the editable profile fields (relPatientId, name, identity, contact
 * number, sex, marriage, allergy and current result) have setters. Birthday, location, mobile,
 * email, card counts, face authentication and age are read-only here. getInfo and putInfo are the
 * only access to the map, and both tolerate a null map.
 */
package model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A patient: the signed-in user's profile (PatientProfileTask), one of the medical persons the
 * user manages (relPatientId; the user's own row has relPatientId == userId) and the health
 * base info (sex, marriage, the values of getInfo). Filled from the server's JSON by field name.
 */
public class PatientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String relPatientId;
    private String patientName;
    // yyyyMMdd
    private String birthday;
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String mobile;
    private String patientEmail;
    // index of R.array.identity_types, 0 = ID card
    private int identityType;
    private String identityCard;
    // 0 = not authenticated, 1 = submitted
    private int isFaceAuth;
    private String contactNumber;
    // number of visit cards, and the e-card number
    private int pcardCnt;
    private String yicard;
    private String sex;
    // "0" = not married
    private String ismarry;
    private String age;
    private String drugAllergy;
    private String currentResult;
    // height, weight, birthAddress, pastHistory, persionHistory, obstericalHistory, familyHistory
    private Map<String, String> info = new HashMap<>();

    public String getRelPatientId() {
        return relPatientId;
    }

    public void setRelPatientId(String relPatientId) {
        this.relPatientId = relPatientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Eight digits, year first; the separate age field is not derived from this value here.
     */
    public String getBirthday() {
        return birthday;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPatientEmail() {
        return patientEmail;
    }

    /**
     * Used as an index into R.array.identity_types, so a value at or beyond that array's length is
     * out of range.
     */
    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * An int rather than a boolean; compare it with 1.
     */
    public int getIsFaceAuth() {
        return isFaceAuth;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Returns 0 when never set, as for any int field.
     */
    public int getPcardCnt() {
        return pcardCnt;
    }

    public String getYicard() {
        return yicard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIsmarry() {
        return ismarry;
    }

    public void setIsmarry(String ismarry) {
        this.ismarry = ismarry;
    }

    public String getAge() {
        return age;
    }

    public String getDrugAllergy() {
        return drugAllergy;
    }

    public void setDrugAllergy(String drugAllergy) {
        this.drugAllergy = drugAllergy;
    }

    public String getCurrentResult() {
        return currentResult;
    }

    public void setCurrentResult(String currentResult) {
        this.currentResult = currentResult;
    }

    /**
     * Returns null both when the map is null and when the key is absent, so callers cannot tell
     * the two apart; e.g. getInfo("height") before any putInfo gives null.
     */
    public String getInfo(String key) {
        return info == null ? null : info.get(key);
    }

    /**
     * Creates the map on first write if it is null, then stores the value; a second put with the
     * same key replaces the earlier value, as HashMap does.
     */
    public void putInfo(String key, String value) {
        if (info == null) {
            info = new HashMap<>();
        }
        info.put(key, value);
    }
}
