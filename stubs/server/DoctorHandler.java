// Stand-in for the organisation's backend: finding doctors, my doctors, outpatient booking, records and report readings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Diseases (ICD), rooms and hospitals by area with their doctors; searches of doctors and
 * diseases; the patient's followed and VIP doctors; a doctor's intro; outpatient booking (doctors,
 * check, booking, the organisation's notice); the patient's health records (list, detail, delete)
 * with their report readings and the report-reading service. Lists page 20 at a time.
 */
public class DoctorHandler implements Handler {
    private static final String API = "api-web/v34/patient/";
    private static final int PAGE = 20;

    @Override
    public Reply handle(Call call) {
        if (call.isService("IHealthRecordService_deleteRecordFile")) {
            String id = Store.str(call.data.getAsJsonObject("model"), "id");
            return record(call, id) != null && call.store.remove("healthRecords", "id", id)
                    ? Reply.ok("Deleted", null) : Reply.fail("No such record");
        }
        if (!call.path.startsWith(API)) {
            return null;
        }
        switch (call.path.substring(API.length())) {
            case "icd/list":
                return Reply.ok("", array(call.store.list("icds", r -> true)));
            case "room/list":
                return rooms(call);
            case "hospital/list":
                return Reply.ok("", array(call.store.list("hospitals", r -> Store.str(r, "areaId").equals(call.param("areaId")))));
            case "room/doctors":
                return doctors(call, d -> Store.str(d, "orgId").equals(call.param("hospitalId"))
                        && Store.str(d, "roomId").equals(call.param("roomId")));
            case "doctor/follows":
                return doctors(call, d -> !call.store.list("follows", f -> Store.str(f, "userId").equals(userId(call))
                        && Store.str(f, "type").equals("1") && Store.str(f, "targetId").equals(Store.str(d, "id"))).isEmpty());
            case "doctor/vips":
                return vipDoctors(call);
            case "doctor/intro":
                return intro(call);
            case "search/doctors":
                return doctors(call, d -> inOrg(call, d) && contains(call.param("keyword"),
                        Store.str(d, "name"), Store.str(d, "exports"), Store.str(d, "hospitalName")));
            case "search/icds":
                return page(call, call.store.list("icds", i -> contains(call.param("keyword"), Store.str(i, "icdName"), Store.str(i, "icdCode"))
                        && !call.store.list("doctors", d -> inOrg(call, d) && treats(d, i)).isEmpty()));
            case "search/icdDoctors":
                return doctors(call, d -> inOrg(call, d) && !call.store.list("icds", i -> Store.str(i, "icdName").equals(call.param("icdName"))
                        && treats(d, i)).isEmpty());
            case "search/roomDoctors":
                return doctors(call, d -> Store.str(d, "roomName").equals(call.param("roomName")));
            case "mz/doctors":
                return mzDoctors(call);
            case "mz/check":
                return offers(call, 3) ? Reply.ok("", null) : Reply.fail("This doctor takes no outpatient bookings");
            case "mz/add":
                return addMz(call);
            case "mz/notice":
                return notice(call);
            case "record/types":
                return offers(call, 4) ? recordCount(call) : Reply.fail("This doctor does not read reports");
            case "healthInfo/list":
                return records(call);
            case "healthInfo/detail":
                JsonObject record = record(call, call.param("healthRecordId"));
                return record == null ? Reply.fail("2010", "This record has been deleted") : Reply.ok("", record);
            case "report/list":
                return readings(call);
            case "report/service":
                return reportService(call);
            default:
                return null;
        }
    }

    // ---- doctors ----

    /** One room per name: the rooms a doctor can be found by. */
    private Reply rooms(Call call) {
        JsonArray list = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonObject room : call.store.list("rooms", r -> true)) {
            if (!names.contains(Store.str(room, "roomName"))) {
                names.add(Store.str(room, "roomName"));
                JsonObject item = new JsonObject();
                item.addProperty("roomId", Store.str(room, "roomId"));
                item.addProperty("roomName", Store.str(room, "roomName"));
                list.add(item);
            }
        }
        return Reply.ok("", list);
    }

    /** A page (param pageNo, from 1) of the doctors that pass the filter, each with its follow state. */
    private Reply doctors(Call call, Predicate<JsonObject> filter) {
        List<JsonObject> found = call.store.list("doctors", filter);
        for (JsonObject d : found) {
            d.addProperty("attention", call.store.list("follows", f -> Store.str(f, "userId").equals(userId(call))
                    && Store.str(f, "type").equals("1") && Store.str(f, "targetId").equals(Store.str(d, "id"))).isEmpty() ? "0" : "1");
        }
        return page(call, found);
    }

    /** The doctors the patient holds a membership (VIP) package of, with that package as myPackage. */
    private Reply vipDoctors(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject vip : call.store.list("doctorVips", v -> Store.str(v, "userId").equals(userId(call)))) {
            JsonObject doctor = call.store.find("doctors", "id", Store.str(vip, "doctorId"));
            if (doctor != null) {
                doctor.addProperty("relationType", "2");
                doctor.add("myPackage", vip);
                list.add(doctor);
            }
        }
        return Reply.ok("", list);
    }

    private Reply intro(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null) {
            return Reply.fail("No such doctor");
        }
        return Reply.ok("", new JsonPrimitive(Store.str(doctor, "name") + ", " + Store.str(doctor, "title") + ", "
                + Store.str(doctor, "hospitalName") + " " + Store.str(doctor, "roomName") + ". "
                + Store.str(doctor, "description") + " " + Store.str(doctor, "exports")));
    }

    /** An orgId of "" or "0" (the personal home) means every organisation. */
    static boolean inOrg(Call call, JsonObject doctor) {
        String orgId = call.param("orgId");
        return orgId.isEmpty() || orgId.equals("0") || Store.str(doctor, "orgId").equals(orgId);
    }

    private static boolean treats(JsonObject doctor, JsonObject icd) {
        JsonArray codes = doctor.getAsJsonArray("icdCodes");
        return codes != null && codes.contains(icd.get("icdCode"));
    }

    private static boolean contains(String keyword, String... texts) {
        return String.join(" ", texts).toLowerCase().contains(keyword.trim().toLowerCase());
    }

    /** True when the doctor (param doctorId) offers service type now (status "1"). */
    static boolean offers(Call call, int type) {
        return service(call, call.param("doctorId"), type) != null;
    }

    /** The doctor's service of the type while it is on, else null. */
    private static JsonObject service(Call call, String doctorId, int type) {
        JsonObject doctor = call.store.find("doctors", "id", doctorId);
        JsonArray services = doctor == null ? null : doctor.getAsJsonArray("singleServiceList");
        for (int i = 0; services != null && i < services.size(); i++) {
            JsonObject service = services.get(i).getAsJsonObject();
            if (Store.str(service, "type").equals(String.valueOf(type)) && Store.str(service, "status").equals("1")) {
                return service;
            }
        }
        return null;
    }

    // ---- outpatient booking ----

    /** The organisation's doctors who take outpatient bookings, with that service's price. */
    private Reply mzDoctors(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject d : call.store.list("doctors", r -> Store.str(r, "orgId").equals(call.param("orgId")))) {
            for (JsonElement s : d.has("singleServiceList") ? d.getAsJsonArray("singleServiceList") : new JsonArray()) {
                JsonObject service = s.getAsJsonObject();
                if (Store.str(service, "type").equals("3") && Store.str(service, "status").equals("1")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("doctorId", Store.str(d, "id"));
                    item.addProperty("doctorName", Store.str(d, "name"));
                    item.addProperty("avatar", Store.str(d, "avatar"));
                    item.addProperty("doctorTitle", Store.str(d, "title"));
                    item.addProperty("doctorExports", Store.str(d, "exports"));
                    item.addProperty("hospitalName", Store.str(d, "hospitalName"));
                    item.addProperty("roomName", Store.str(d, "roomName"));
                    item.addProperty("price", Store.str(service, "price"));
                    list.add(item);
                }
            }
        }
        return Reply.ok("", list);
    }

    /** Books the doctor for the patient (bookType 0) or a friend (1, with name and id card); one open booking each. */
    private Reply addMz(Call call) {
        if (!offers(call, 3)) {
            return Reply.fail("This doctor takes no outpatient bookings");
        }
        boolean friend = call.param("bookType").equals("1");
        if (friend && (call.param("friendName").isEmpty() || !call.param("idCard").matches("\\d{17}[\\dXx]"))) {
            return Reply.fail("The friend's name and id card are needed");
        }
        String name = friend ? call.param("friendName") : Store.str(call.patient, "userName");
        if (!call.store.list("mzBookings", b -> Store.str(b, "userId").equals(userId(call)) && Store.str(b, "state").equals("0")
                && Store.str(b, "doctorId").equals(call.param("doctorId"))
                && (Store.str(b, "friendName").isEmpty() ? Store.str(b, "patientName") : Store.str(b, "friendName")).equals(name)).isEmpty()) {
            return Reply.fail("2003", "This doctor is already booked for " + name);
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("userId", userId(call));
        for (String key : new String[] {"orgId", "doctorId", "doctorName", "friendName"}) {
            booking.addProperty(key, call.param(key));
        }
        booking.addProperty("doctorAvatar", call.param("avatar"));
        booking.addProperty("patientName", Store.str(call.patient, "userName"));
        booking.addProperty("tel", Store.str(call.patient, "phoneNo"));
        booking.addProperty("pcard", call.param("idCard"));
        booking.addProperty("bookType", friend ? 1 : 0);
        booking.addProperty("state", 0);
        booking.addProperty("faceTime", "");
        booking.addProperty("isHour", "0");
        booking.addProperty("address", "");
        booking.addProperty("remark", "");
        call.store.add("mzBookings", "mzId", booking);
        return Reply.ok("Booked: the organisation will tell you the time", null);
    }

    private Reply notice(Call call) {
        for (JsonObject notice : call.store.list("mzNotices", n -> Store.str(n, "orgId").equals(call.param("orgId")))) {
            return Reply.ok("", new JsonPrimitive(Store.str(notice, "content")));
        }
        return Reply.fail("This organisation has no booking notice");
    }

    // ---- records and report readings ----

    private static JsonObject record(Call call, String id) {
        JsonObject record = call.store.find("healthRecords", "id", id);
        return record != null && Store.str(record, "userId").equals(userId(call)) ? record : null;
    }

    /** The patient's records of recordType (5 = all), newest check first, after the cursor lastCheckTime + lastId. */
    private Reply records(Call call) {
        String type = call.param("recordType");
        List<JsonObject> list = call.store.list("healthRecords", r -> Store.str(r, "userId").equals(userId(call))
                && (type.equals("5") || Store.str(r, "recorderType").equals(type)));
        list.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "checkTime") + "/" + Store.str(r, "id")).reversed());
        String cursor = call.param("lastCheckTime") + "/" + call.param("lastId");
        if (!call.param("lastId").isEmpty()) {
            list.removeIf(r -> (Store.str(r, "checkTime") + "/" + Store.str(r, "id")).compareTo(cursor) >= 0);
        }
        return Reply.ok("", array(list.subList(0, Math.min(PAGE, list.size()))));
    }

    /** How many records the patient has to choose from. */
    private Reply recordCount(Call call) {
        JsonObject result = new JsonObject();
        result.addProperty("recordCount", call.store.list("healthRecords", r -> Store.str(r, "userId").equals(userId(call))).size());
        return Reply.ok("", result);
    }

    /** The readings of a record (param healthRecordId) after the reading reportInterId, 20 a page. */
    private Reply readings(Call call) {
        if (record(call, call.param("healthRecordId")) == null) {
            return Reply.fail("2010", "This record has been deleted");
        }
        List<JsonObject> list = call.store.list("reportReadings", r -> Store.str(r, "healthRecordId").equals(call.param("healthRecordId")));
        String last = call.param("reportInterId");
        for (int i = 0; !last.isEmpty() && i < list.size(); i++) {
            if (Store.str(list.get(i), "reportInterId").equals(last)) {
                list = list.subList(i + 1, list.size());
                break;
            }
        }
        return Reply.ok("", array(list.subList(0, Math.min(PAGE, list.size()))));
    }

    /** The report-reading service (bizType 20) of the organisation (orgId) for the record, at the doctor's own price. */
    private Reply reportService(Call call) {
        if (record(call, call.param("healthRecordId")) == null) {
            return Reply.fail("No such record");
        }
        if (!offers(call, 4)) {
            return Reply.fail("This doctor does not read reports");
        }
        JsonObject option = readingOption(call, call.param("doctorId"), call.param("orgId"));
        if (option == null) {
            return Reply.fail("Report reading is not offered");
        }
        JsonObject bean = PayHandler.item(option, Store.str(option, "price"));
        bean.addProperty("select", true);
        JsonObject result = new JsonObject();
        result.addProperty("serviceName", Store.str(option, "serviceName"));
        result.add("orderServiceBean", bean);
        return Reply.ok("", result);
    }

    /**
     * The organisation's report-reading option (bizType 20) at the doctor's own report-reading
     * price, as report/service, order/services and order/submit all give it; null when the doctor
     * reads no reports or the organisation offers none.
     */
    static JsonObject readingOption(Call call, String doctorId, String orgId) {
        JsonObject reading = service(call, doctorId, 4);
        JsonObject org = call.store.find("orgs", "id", orgOf(call, doctorId, orgId));
        for (JsonObject option : call.store.list("orderServices", s -> Store.str(s, "bizType").equals("20")
                && reading != null && org != null && Store.str(s, "orgShortName").equals(Store.str(org, "shortName")))) {
            option.addProperty("price", Store.str(reading, "price"));
            return option;
        }
        return null;
    }

    /** The organisation orgId; where a call names the doctor, "" or "0" (the personal home) stands for the doctor's own. */
    static String orgOf(Call call, String doctorId, String orgId) {
        JsonObject doctor = call.store.find("doctors", "id", doctorId);
        return (orgId.isEmpty() || orgId.equals("0")) && doctor != null ? Store.str(doctor, "orgId") : orgId;
    }

    // ---- helpers ----

    /** Page pageNo (from 1) of 20. */
    private static Reply page(Call call, List<JsonObject> list) {
        int pageNo = Math.max(1, Integer.parseInt(call.param("pageNo").isEmpty() ? "1" : call.param("pageNo")));
        int from = Math.min(list.size(), (pageNo - 1) * PAGE);
        return Reply.ok("", array(list.subList(from, Math.min(list.size(), from + PAGE))));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static String userId(Call call) {
        return Store.str(call.patient, "userId");
    }
}
