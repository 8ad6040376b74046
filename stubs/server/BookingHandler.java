// Stand-in for the organisation's backend: bookings at an organisation and what they rest on.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Follows, doctor detail and rooms, booking by clinic (clinics, doctors by day, the two-week
 * schedule, booking and cancelling a slot), the patient's booking history (clinic bookings and
 * outpatient bookings), outpatient applications and the organisation's notices.
 * A schedule is a weekly slot (weekDay 1 = Monday, timeRange 1..3, total places); a booking takes a
 * place on one day of it and a cancellation (status "0") gives it back.
 */
public class BookingHandler implements Handler {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String API = "api-web/v34/patient/";

    @Override
    public Reply handle(Call call) {
        if (call.isService("IPatientService_doctorFollow") || call.isService("IDoctorPatientService_cancelRelation")) {
            String doctorId = Store.str(call.data.getAsJsonObject("model"), "doctorid");
            return follow(call, "1", doctorId, call.isService("IPatientService_doctorFollow"));
        }
        if (call.path.equals("yibao-h5/noticeDetail/")) {
            return noticePage(call);
        }
        if (!call.path.startsWith(API)) {
            return null;
        }
        switch (call.path.substring(API.length())) {
            case "attention/change":
                return follow(call, call.param("type"), call.param("id"), call.param("state").equals("1"));
            case "doctor/detail":
                return doctorDetail(call);
            case "org/rooms":
                return orgRooms(call);
            case "bookreg/clinics":
                return clinics(call);
            case "bookreg/doctors":
                return doctors(call);
            case "bookreg/doctorDetail":
                return schedule(call);
            case "bookreg/add":
                return book(call);
            case "bookreg/cancel":
                return cancel(call);
            case "book/history":
                return history(call);
            case "mz/detail":
                return mzDetail(call);
            case "outpatient/rooms":
                return Reply.ok("", array(call.store.list("outpatientRooms",
                        r -> Store.str(r, "orgId").equals(call.param("orgId")) && Store.str(r, "areaId").equals(call.param("areaId")))));
            case "outpatient/audit":
                return audit(call);
            case "notice/list":
                return notices(call);
            default:
                return null;
        }
    }

    // ---- follows and doctors ----

    /** Follows (type "1" doctor, "4" organisation) are records {userId, type, targetId}. */
    private Reply follow(Call call, String type, String id, boolean follow) {
        String collection = type.equals("1") ? "doctors" : type.equals("4") ? "orgs" : "";
        if (collection.isEmpty() || call.store.find(collection, "id", id) == null) {
            return Reply.fail("Unknown " + (type.equals("1") ? "doctor" : "organisation") + ": " + id);
        }
        JsonObject existing = followOf(call, type, id);
        if (follow && existing == null) {
            JsonObject record = new JsonObject();
            record.addProperty("userId", userId(call));
            record.addProperty("type", type);
            record.addProperty("targetId", id);
            call.store.add("follows", "id", record);
        } else if (!follow && existing != null) {
            call.store.remove("follows", "id", Store.str(existing, "id"));
        }
        return Reply.ok(follow ? "Followed" : "Unfollowed", null);
    }

    private JsonObject followOf(Call call, String type, String id) {
        List<JsonObject> found = call.store.list("follows", r -> Store.str(r, "userId").equals(userId(call))
                && Store.str(r, "type").equals(type) && Store.str(r, "targetId").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The doctor as the app reads it, with "attention" "1" when the patient follows the doctor. */
    private JsonObject doctor(Call call, JsonObject doctor) {
        doctor.addProperty("attention", followOf(call, "1", Store.str(doctor, "id")) == null ? "0" : "1");
        return doctor;
    }

    private Reply doctorDetail(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null) {
            return Reply.fail("2002", "This doctor is no longer available");
        }
        // the patient's membership (VIP) package with the doctor, if any
        boolean member = false;
        for (JsonObject vip : call.store.list("doctorVips", v -> Store.str(v, "userId").equals(userId(call))
                && Store.str(v, "doctorId").equals(Store.str(doctor, "id")))) {
            doctor.addProperty("relationType", "2");
            doctor.add("myPackage", vip);
            member = true;
        }
        // the organisation the doctor is reached through (DoctorHandler.orgOf), except that a
        // member's page with orgId "0" is the doctor's personal home
        String orgId = call.param("orgId");
        doctor.addProperty("orgId", member && orgId.equals("0") ? orgId : DoctorHandler.orgOf(call, Store.str(doctor, "id"), orgId));
        return Reply.ok("", doctor(call, doctor));
    }

    /** The organisation's rooms (also those a visit-service team doctor can come from); each room is its own unit. */
    static Reply orgRooms(Call call) {
        return Reply.ok("", array(call.store.list("rooms", r -> Store.str(r, "hospitalOrgId").equals(call.param("orgId")))));
    }

    // ---- booking by clinic ----

    /** The organisation's clinics, or with a doctor given the doctor's clinic and roomId ("" or "0": the doctor's organisation). */
    private Reply clinics(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        JsonArray list = new JsonArray();
        String orgId = DoctorHandler.orgOf(call, call.param("doctorId"), call.param("orgId"));
        for (JsonObject c : call.store.list("clinics", r -> Store.str(r, "orgId").equals(orgId)
                && (doctor == null || Store.str(r, "clinicId").equals(Store.str(doctor, "clinicId"))))) {
            JsonObject item = new JsonObject();
            item.addProperty("clinicId", Store.str(c, "clinicId"));
            item.addProperty("clinicName", Store.str(c, "clinicName"));
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("roomId", doctor == null ? "" : Store.str(doctor, "roomId"));
        result.add("list", list);
        return Reply.ok("", result);
    }

    /** Doctors of the organisation by clinic, room, day ("" = any) and keyword ("" = any). */
    private Reply doctors(Call call) {
        String clinicId = call.param("clinicId");
        String roomId = call.param("roomId");
        String day = call.param("day");
        String keyword = call.param("keyword").toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject d : call.store.list("doctors", r -> Store.str(r, "orgId").equals(call.param("orgId")))) {
            String id = Store.str(d, "id");
            boolean matches = (clinicId.isEmpty() || Store.str(d, "clinicId").equals(clinicId))
                    && (roomId.isEmpty() || Store.str(d, "roomId").equals(roomId))
                    && (day.isEmpty() || !call.store.list("schedules", s -> Store.str(s, "doctorId").equals(id)
                            && weekDay(s) == LocalDate.parse(day, DAY).getDayOfWeek().getValue()).isEmpty())
                    && (keyword.isEmpty() || (Store.str(d, "name") + " " + Store.str(d, "exports") + " "
                            + Store.str(d, "clinicName") + " " + Store.str(d, "roomName")).toLowerCase().contains(keyword));
            if (matches) {
                list.add(doctor(call, d));
            }
        }
        return Reply.ok("", list);
    }

    /** The doctor, the place and 14 days from this week's Monday, offline and online. */
    private Reply schedule(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null) {
            return Reply.fail("2002", "This doctor no longer takes bookings");
        }
        List<JsonObject> schedules = call.store.list("schedules", s -> Store.str(s, "doctorId").equals(Store.str(doctor, "id")));
        String place = "";
        for (JsonObject s : schedules) {
            if (place.isEmpty() && !online(s)) {
                place = Store.str(s, "place");
            }
        }
        JsonObject result = new JsonObject();
        result.add("doctor", doctor(call, doctor));
        result.addProperty("place", place);
        result.add("offLineList", days(call, schedules, false));
        result.add("onLineList", days(call, schedules, true));
        return Reply.ok("", result);
    }

    private JsonArray days(Call call, List<JsonObject> schedules, boolean online) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 14; i++) {
            LocalDate date = monday.plusDays(i);
            JsonArray slots = new JsonArray();
            // The clinic tab has one slot a day, the day's clinic schedule; the online tab has
            // one a time range.
            for (int range = 1; range <= (online ? 3 : 1); range++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("treatDate", date.format(DAY));
                slot.addProperty("status", 0);
                for (JsonObject s : schedules) {
                    if (online(s) == online && weekDay(s) == date.getDayOfWeek().getValue()
                            && (!online || Store.str(s, "timeRange").equals(String.valueOf(range)))) {
                        boolean closed = Store.str(s, "status").equals("0") || date.isBefore(today);
                        slot.addProperty("status", closed ? 4 : taken(call, s, date.format(DAY)) >= total(s) ? 2 : 1);
                        slot.addProperty("timeLimit", Store.str(s, "timeLimit"));
                        slot.addProperty("price", Store.str(s, "price"));
                        slot.addProperty("appointmentType", s.get("appointmentType").getAsInt());
                    }
                }
                slots.add(slot);
            }
            JsonObject day = new JsonObject();
            day.addProperty("treatDate", date.format(DAY));
            day.add("dayBeans", slots);
            days.add(day);
        }
        return days;
    }

    /**
     * Books a slot: a closed schedule or a past day fails with 2003, a slot the patient holds
     * already or that is full with 2001, and a place that changed since the schedule was read
     * with 2002 and the place as the message.
     */
    private Reply book(Call call) {
        String day = call.param("day");
        int apptType = Integer.parseInt(call.param("apptType"));
        List<JsonObject> found = call.store.list("schedules", s -> Store.str(s, "doctorId").equals(call.param("doctorId"))
                && weekDay(s) == LocalDate.parse(day, DAY).getDayOfWeek().getValue()
                && Store.str(s, "timeLimit").equals(call.param("timeLimit"))
                && s.get("appointmentType").getAsInt() == apptType);
        if (found.isEmpty() || Store.str(found.get(0), "status").equals("0") || LocalDate.parse(day, DAY).isBefore(LocalDate.now())) {
            return Reply.fail("2003", "The doctor's schedule for this day is closed");
        }
        JsonObject schedule = found.get(0);
        if (!call.store.list("clinicBookings", b -> isBooking(b, schedule, day) && Store.str(b, "userId").equals(userId(call))).isEmpty()) {
            return Reply.fail("2001", "You have booked this slot already");
        }
        if (taken(call, schedule, day) >= total(schedule)) {
            return Reply.fail("2001", "This slot is fully booked");
        }
        if (apptType != 3 && !call.param("bookPlace").equals(Store.str(schedule, "place"))) {
            return Reply.fail("2002", Store.str(schedule, "place"));
        }
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        JsonObject booking = new JsonObject();
        booking.addProperty("userId", userId(call));
        booking.addProperty("orgId", Store.str(schedule, "orgId"));
        booking.addProperty("roomId", Store.str(schedule, "roomId"));
        booking.addProperty("clinicId", Store.str(schedule, "clinicId"));
        booking.addProperty("scheduleId", Store.str(schedule, "id"));
        booking.addProperty("doctorId", Store.str(doctor, "id"));
        booking.addProperty("doctorName", Store.str(doctor, "name"));
        booking.addProperty("doctorAvatar", Store.str(doctor, "avatar"));
        booking.addProperty("apptType", apptType);
        booking.addProperty("treatDate", day);
        booking.addProperty("timeRange", Store.str(schedule, "timeRange"));
        booking.addProperty("timeLimit", Store.str(schedule, "timeLimit"));
        booking.addProperty("place", call.param("bookPlace"));
        booking.addProperty("price", Store.str(schedule, "price"));
        booking.addProperty("status", "1");
        return Reply.ok("Booked", call.store.add("clinicBookings", "id", booking));
    }

    /** Cancels the patient's clinic booking (status "0"), which gives its place back. */
    private Reply cancel(Call call) {
        JsonObject booking = call.store.find("clinicBookings", "id", call.param("id"));
        if (booking == null || !Store.str(booking, "userId").equals(userId(call)) || !Store.str(booking, "status").equals("1")) {
            return Reply.fail("This booking cannot be cancelled");
        }
        if (LocalDate.parse(Store.str(booking, "treatDate"), DAY).isBefore(LocalDate.now())) {
            return Reply.fail("A past booking cannot be cancelled");
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("status", "0");
        call.store.update("clinicBookings", "id", call.param("id"), changes);
        return Reply.ok("The booking is cancelled", null);
    }

    private static boolean isBooking(JsonObject booking, JsonObject schedule, String day) {
        return Store.str(booking, "scheduleId").equals(Store.str(schedule, "id"))
                && Store.str(booking, "treatDate").equals(day) && Store.str(booking, "status").equals("1");
    }

    private static int taken(Call call, JsonObject schedule, String day) {
        return call.store.list("clinicBookings", b -> isBooking(b, schedule, day)).size();
    }

    private static int total(JsonObject schedule) {
        return schedule.get("total").getAsInt();
    }

    private static int weekDay(JsonObject schedule) {
        return schedule.get("weekDay").getAsInt();
    }

    private static boolean online(JsonObject schedule) {
        return schedule.get("appointmentType").getAsInt() == 3;
    }

    // ---- booking history ----

    /**
     * The patient's bookings, newest first, 20 a page after the cursor (createTime, treatTime):
     * outpatient bookings as apptType 0, clinic bookings with their own type. Unless isAll, only
     * the given type and doctor ("" = any).
     */
    private Reply history(Call call) {
        boolean all = call.param("isAll").equals("true");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject mz : call.store.list("mzBookings", r -> Store.str(r, "userId").equals(userId(call)))) {
            // The organisation sets the time of a new outpatient booking later ("" until then).
            String faceTime = Store.str(mz, "faceTime");
            int hour = faceTime.length() < 10 ? -1 : Integer.parseInt(faceTime.substring(8, 10));
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(mz, "mzId"));
            item.addProperty("apptType", 0);
            item.addProperty("treatTime", faceTime);
            item.addProperty("timeRange", hour < 0 || Store.str(mz, "isHour").equals("1") ? "" : hour < 12 ? "1" : hour < 18 ? "2" : "3");
            item.addProperty("doctorName", Store.str(mz, "doctorName"));
            item.addProperty("place", Store.str(mz, "address"));
            item.addProperty("status", Store.str(mz, "status"));
            copy(mz, item, "createTime", "doctorId", "doctorAvatar");
            items.add(item);
        }
        for (JsonObject b : call.store.list("clinicBookings", r -> Store.str(r, "userId").equals(userId(call)))) {
            JsonObject item = new JsonObject();
            item.addProperty("treatTime", Store.str(b, "treatDate"));
            copy(b, item, "id", "apptType", "createTime", "timeRange", "doctorId", "doctorName", "doctorAvatar", "place", "status");
            items.add(item);
        }
        String cursor = call.param("createTime") + call.param("treatTime");
        Comparator<JsonObject> newestFirst = Comparator.comparing((JsonObject r) -> Store.str(r, "createTime") + Store.str(r, "treatTime")).reversed();
        items.sort(newestFirst);
        JsonArray page = new JsonArray();
        for (JsonObject item : items) {
            boolean wanted = all || ((call.param("type").isEmpty() || Store.str(item, "apptType").equals(call.param("type")))
                    && (call.param("doctorId").isEmpty() || Store.str(item, "doctorId").equals(call.param("doctorId"))));
            if (wanted && page.size() < 20 && (cursor.isEmpty() || (Store.str(item, "createTime") + Store.str(item, "treatTime")).compareTo(cursor) < 0)) {
                page.add(item);
            }
        }
        return Reply.ok("", page);
    }

    private Reply mzDetail(Call call) {
        JsonObject mz = call.store.find("mzBookings", "mzId", call.param("mzId"));
        if (mz == null || !Store.str(mz, "userId").equals(userId(call))) {
            return Reply.fail("No such outpatient booking");
        }
        return Reply.ok("", mz);
    }

    // ---- outpatient applications ----

    /** Stores the application (under audit) and answers {audit: {name, tel, content, orgName}}. */
    private Reply audit(Call call) {
        JsonObject org = call.store.find("orgs", "id", call.param("orgId"));
        JsonObject area = call.store.find("rooms", "roomId", call.param("areaId"));
        JsonObject room = call.store.find("outpatientRooms", "roomId", call.param("roomId"));
        if (org == null || area == null || room == null || !Store.str(room, "areaId").equals(call.param("areaId"))) {
            return Reply.fail("Please choose the area and the room");
        }
        JsonObject application = new JsonObject();
        application.addProperty("userId", userId(call));
        application.addProperty("orgId", call.param("orgId"));
        application.addProperty("areaId", call.param("areaId"));
        application.addProperty("roomId", call.param("roomId"));
        application.addProperty("status", "0");
        call.store.add("outpatientApplications", "id", application);
        JsonObject audit = new JsonObject();
        audit.addProperty("name", Store.str(call.patient, "userName"));
        audit.addProperty("tel", Store.str(call.patient, "phoneNo"));
        audit.addProperty("content", Store.str(area, "roomName") + ", " + Store.str(room, "roomName"));
        audit.addProperty("orgName", Store.str(org, "orgName"));
        JsonObject result = new JsonObject();
        result.add("audit", audit);
        return Reply.ok("Your application is under audit", result);
    }

    // ---- notices ----

    /** The organisation's notices, newest first, as messages {msgId, msgDesc, createTime, msgContent}. */
    private Reply notices(Call call) {
        List<JsonObject> notices = call.store.list("notices", r -> Store.str(r, "orgId").equals(call.param("orgId")));
        notices.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "createTime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject n : notices) {
            JsonObject content = new JsonObject();
            copy(n, content, "orgId", "noticeId");
            JsonObject msg = new JsonObject();
            msg.addProperty("msgId", Store.str(n, "noticeId"));
            msg.addProperty("msgDesc", Store.str(n, "title"));
            msg.addProperty("createTime", Store.str(n, "createTime"));
            msg.addProperty("msgContent", content.toString());
            list.add(msg);
        }
        return Reply.ok("", list);
    }

    private Reply noticePage(Call call) {
        JsonObject notice = call.store.find("notices", "noticeId", call.param("noticeId"));
        if (notice == null || !Store.str(notice, "orgId").equals(call.param("orgId"))) {
            return Reply.html("<html><body><p>This notice is no longer available.</p></body></html>");
        }
        return Reply.html("<html><head><title>" + Store.str(notice, "title") + "</title></head><body><h1>"
                + Store.str(notice, "title") + "</h1><p>" + Store.str(notice, "content") + "</p></body></html>");
    }

    // ---- helpers ----

    private static String userId(Call call) {
        return Store.str(call.patient, "userId");
    }

    private static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(array::add);
        return array;
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
    }
}
