/*
 * Holds everything shown about a doctor and builds it from server JSON in fromJson. fromJson
 * copies the plain string fields one by one, parses the nested myPackage object, and rebuilds the
 * depart, apptTypeList and singleServiceList lists from JSON arrays; the nested ServiceItem
 * carries one priced service. Most flags stay as the server's strings ("1", "0") rather than
 * booleans, so callers compare them with equals. getDoctorId and setDoctorId are aliases for the
 * id field. The fixed serialVersionUID keeps written instances readable while the fields stay
 * compatible.
 */
package model;

import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

/**
 * A doctor as listed and shown in detail: profile, org and room, services, ratings and the
 * patient's relation to the doctor (follow, membership package).
 */
public class DoctorBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Also read and written through getDoctorId and setDoctorId, which forward to this field.
     */
    private String id;
    private String name;
    // IM account for chat
    private String imid;
    private String avatar;
    // full-size avatar URL, when the server has one
    private String originalAvatar;
    private String title;
    // org the doctor is reached through, "0" = personal
    private String orgId;
    private String hospitalName;
    private String roomName;
    private String clinicId;
    private String clinicName;
    /**
     * fromJson never sets province or city, so they stay null unless a setter fills them.
     */
    private String province;
    private String city;
    private String description;
    // what the doctor is expert in
    private String exports;
    // "1" = takes outpatients (shown as a tag)
    private String disPatient;
    // booking types offered: 1 registration, 3 online visit
    private List<Integer> apptTypeList;
    // "1" = visits now, "0" = off
    private String visitStatus;
    // online for consults
    private boolean online;
    // "1" = followed by the patient
    private String attention;
    // "0", "1" or "2" = member (VIP) of the doctor
    private String relationType;
    // service package the doctor is picked for
    private String packId;
    // the patient's membership with the doctor
    private MyPackage myPackage;
    // membership packages on sale
    private List<PackageBean> platPkgList;
    // single services with their prices
    private List<ServiceItem> singleServiceList;
    // department names of the doctor
    private List<String> depart;
    // JSON object text of the consult calendar
    private String consultCalendar;
    // rating shares "0".."100"
    private String goodPraise;
    /**
     * Like goodPraise, a 0 to 100 share kept as text; parse it before any arithmetic.
     */
    private String normalPraise;
    private String badPraise;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOriginalAvatar() {
        return originalAvatar;
    }

    public void setOriginalAvatar(String originalAvatar) {
        this.originalAvatar = originalAvatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExports() {
        return exports;
    }

    public void setExports(String exports) {
        this.exports = exports;
    }

    /**
     * Returns the raw string despite the is- prefix, so test it with "1".equals(isDisPatient())
     * rather than as a boolean.
     */
    public String isDisPatient() {
        return disPatient;
    }

    public void setDisPatient(String disPatient) {
        this.disPatient = disPatient;
    }

    /**
     * After fromJson this list is non-null; an empty list means the array was absent or empty.
     */
    public List<Integer> getApptTypeList() {
        return apptTypeList;
    }

    public void setApptTypeList(List<Integer> apptTypeList) {
        this.apptTypeList = apptTypeList;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    /**
     * fromJson does not read this flag, so a doctor built there reports false until setOnline is
     * called.
     */
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    /**
     * Not read by fromJson, so it is null for doctors built there until setPackId is called.
     */
    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public List<ServiceItem> getSingleServiceList() {
        return singleServiceList;
    }

    public void setSingleServiceList(List<ServiceItem> singleServiceList) {
        this.singleServiceList = singleServiceList;
    }

    public List<String> getDepart() {
        return depart;
    }

    public void setDepart(List<String> depart) {
        this.depart = depart;
    }

    /**
     * Raw JSON object text; fromJson copies it as a string and does not parse it.
     */
    public String getConsultCalendar() {
        return consultCalendar;
    }

    public void setConsultCalendar(String consultCalendar) {
        this.consultCalendar = consultCalendar;
    }

    public String getGoodPraise() {
        return goodPraise;
    }

    public void setGoodPraise(String goodPraise) {
        this.goodPraise = goodPraise;
    }

    public String getNormalPraise() {
        return normalPraise;
    }

    public void setNormalPraise(String normalPraise) {
        this.normalPraise = normalPraise;
    }

    public String getBadPraise() {
        return badPraise;
    }

    public void setBadPraise(String badPraise) {
        this.badPraise = badPraise;
    }

    /** A doctor as the server sends it (the field names of this class). */
    public static DoctorBean fromJson(JsonObject json) {
        // Starts from a fresh bean, so every field not read below keeps its default: province,
        // city, packId and platPkgList are null, and online is false.
        DoctorBean doctor = new DoctorBean();
        // Scalars are copied one key at a time through JsonUtils.getString, so a field left out of
        // this list is not read from the JSON at all.
        doctor.id = JsonUtils.getString(json, "id");
        doctor.name = JsonUtils.getString(json, "name");
        doctor.imid = JsonUtils.getString(json, "imid");
        doctor.avatar = JsonUtils.getString(json, "avatar");
        doctor.originalAvatar = JsonUtils.getString(json, "originalAvatar");
        doctor.title = JsonUtils.getString(json, "title");
        doctor.orgId = JsonUtils.getString(json, "orgId");
        doctor.hospitalName = JsonUtils.getString(json, "hospitalName");
        doctor.roomName = JsonUtils.getString(json, "roomName");
        doctor.clinicId = JsonUtils.getString(json, "clinicId");
        doctor.clinicName = JsonUtils.getString(json, "clinicName");
        doctor.description = JsonUtils.getString(json, "description");
        doctor.exports = JsonUtils.getString(json, "exports");
        doctor.disPatient = JsonUtils.getString(json, "disPatient");
        doctor.visitStatus = JsonUtils.getString(json, "visitStatus");
        doctor.attention = JsonUtils.getString(json, "attention");
        doctor.relationType = JsonUtils.getString(json, "relationType");
        doctor.goodPraise = JsonUtils.getString(json, "goodPraise");
        doctor.normalPraise = JsonUtils.getString(json, "normalPraise");
        doctor.badPraise = JsonUtils.getString(json, "badPraise");
        doctor.consultCalendar = JsonUtils.getString(json, "consultCalendar");
        // The nested object is turned to text with String.valueOf and then parsed again into
        // MyPackage by JsonUtils.fromJson. If getJsonObject hands back null, String.valueOf turns
        // it into the four-letter text "null", and that text is what fromJson receives.
        doctor.myPackage = JsonUtils.fromJson(String.valueOf(JsonUtils.getJsonObject(json, "myPackage")), MyPackage.class);
        // depart, apptTypeList and singleServiceList each start as a new empty list, so after
        // fromJson they are non-null even when the JSON has no such array.
        doctor.depart = new ArrayList<>();
        JsonArray departs = JsonUtils.getJsonArray(json, "depart");
        // The null check sits in the loop condition, so a missing array ends the loop at once
        // instead of calling length() on null.
        for (int i = 0; departs != null && i < departs.length(); i++) {
            doctor.depart.add(departs.optString(i));
        }
        doctor.apptTypeList = new ArrayList<>();
        JsonArray types = JsonUtils.getJsonArray(json, "apptTypeList");
        for (int i = 0; types != null && i < types.length(); i++) {
            // Each entry is read as text and parsed with 0 given as the default, so an array
            // ["1","3"] becomes [1, 3], registration and online visit.
            doctor.apptTypeList.add(StringUtils.parseInt(types.optString(i), 0));
        }
        doctor.singleServiceList = new ArrayList<>();
        JsonArray services = JsonUtils.getJsonArray(json, "singleServiceList");
        for (int i = 0; services != null && i < services.length(); i++) {
            // Each array entry is read as an object; its int type goes to the ServiceItem
            // constructor, and price and status are copied as text.
            JsonObject item = JsonUtils.getJsonObjectAt(services, i);
            ServiceItem service = new ServiceItem(JsonUtils.getInt(item, "type"));
            service.setPrice(JsonUtils.getString(item, "price"));
            service.setStatus(JsonUtils.getString(item, "status"));
            doctor.singleServiceList.add(service);
        }
        return doctor;
    }

    /**
     * Not filled by fromJson, so it is null until setPlatPkgList is called.
     */
    public List<PackageBean> getPlatPkgList() {
        return platPkgList;
    }

    public void setPlatPkgList(List<PackageBean> platPkgList) {
        this.platPkgList = platPkgList;
    }

    /**
     * There is no setter; fromJson is the only code here that assigns myPackage.
     */
    public MyPackage getMyPackage() {
        return myPackage;
    }

    /** Same as getId(): the doctor's id under the name record screens use. */
    public String getDoctorId() {
        return getId();
    }

    /**
     * Writes the same id field, so setDoctorId(x) followed by getId() returns x.
     */
    public void setDoctorId(String doctorId) {
        setId(doctorId);
    }

    /**
     * One service a doctor offers (1 chat, 2 message, 3 book outpatient, 4 report reading,
     * 5 registration) with its price.
     */
    public static class ServiceItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private int type;
        private String price;
        // "0" = not offered now
        private String status;

        /**
         * This is the only constructor and it needs the type, so every item has a type from the
         * start, while price and status stay null until set.
         */
        public ServiceItem(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The price as the server sent it, kept as text.
         */
        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * Compare with "0".equals(getStatus()) to find a service that is not offered now.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
