// Stand-in for the organisation's backend: the organisation's doctor screens, special services and
// visit service, the health tab and the "me" tab.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

/**
 * The doctors of an organisation by keyword and day ("doctors" with their weekly "schedules"), the
 * recommended-doctor page (yibao-h5/doctorDetail), the special services ("specialServices", bought
 * ones in "specialServicePurchases") and the visit service (the text of "orgServiceInfo" and the
 * patient's "teamDoctors"), and report reading at an organisation (its text in "orgServiceInfo",
 * the doctors offering service 4).
 */
public class TabsHandler implements Handler {
    private static final int PAGE_SIZE = 20;

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v34/patient/org/doctorList":
                return orgDoctors(call);
            case "yibao-h5/doctorDetail":
                return recommendPage(call);
            case "api-web/v34/patient/specialService/list":
                return specialServices(call);
            case "api-web/v34/patient/specialService/detail":
                return specialService(call);
            case "api-web/v34/patient/specialService/pay":
                return buySpecialService(call);
            case "api-web/v27/patient/visit/service":
                return visitService(call);
            case "api-web/v34/patient/healthInfo/home":
                return healthHome(call);
            case "api-web/v34/patient/followUp/read":
                return adviceRead(call);
            case "api-web/v34/patient/healthInfo/reportList":
                return reportRecords(call);
            case "api-web/v34/patient/reportRead/info":
                return reportReadInfo(call);
            case "api-web/v34/patient/reportRead/doctors":
                return reportReadDoctors(call);
            case "api-web/v34/patient/reportRead/apply":
                JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
                return doctor != null && Store.str(doctor, "orgId").equals(call.param("orgId")) && DoctorHandler.offers(call, 4)
                        ? Reply.ok("", new JsonObject()) : Reply.fail("This doctor does not read reports here");
            case "api-web/v34/patient/article/storeList":
                return storedArticles(call);
            default:
                return null;
        }
    }

    // ---- doctors of an organisation ----

    /** A page of the doctors of the organisation or room (orgId) matching keyword and date (yyyy-MM-dd, "" = any day). */
    private Reply orgDoctors(Call call) {
        String orgId = call.param("orgId");
        String keyword = call.param("keyword").toLowerCase();
        String date = call.param("date");
        int weekDay = date.isEmpty() ? 0 : LocalDate.parse(date).getDayOfWeek().getValue();
        int page = Math.max(1, Integer.parseInt(call.param("page").isEmpty() ? "1" : call.param("page")));
        List<JsonObject> doctors = call.store.list("doctors", d -> (Store.str(d, "orgId").equals(orgId) || Store.str(d, "roomId").equals(orgId))
                && (keyword.isEmpty() || (Store.str(d, "name") + " " + Store.str(d, "exports") + " "
                        + Store.str(d, "roomName")).toLowerCase().contains(keyword))
                && (weekDay == 0 || !call.store.list("schedules", s -> Store.str(s, "doctorId").equals(Store.str(d, "id"))
                        && s.get("weekDay").getAsInt() == weekDay).isEmpty()));
        JsonObject data = new JsonObject();
        data.add("doctorList", page(doctors, page));
        data.addProperty("appointmentStatus", call.store.list("clinics", c -> Store.str(c, "orgId").equals(orgId)).isEmpty() ? "0" : "1");
        return Reply.ok("", data);
    }

    /** The organisation's doctors, best rated first, each linking its page; and a link to its pharmacists. */
    private Reply recommendPage(Call call) {
        String orgId = call.param("orgId");
        JsonObject org = call.store.find("orgs", "id", orgId);
        String orgName = org == null ? "" : Store.str(org, "shortName");
        List<JsonObject> doctors = call.store.list("doctors", d -> orgId.isEmpty() || Store.str(d, "orgId").equals(orgId));
        doctors.sort(Comparator.comparing((JsonObject d) -> Integer.parseInt(Store.str(d, "goodPraise").isEmpty() ? "0" : Store.str(d, "goodPraise"))).reversed());
        StringBuilder body = new StringBuilder("<ul>\n");
        for (JsonObject d : doctors) {
            body.append("<li><a href=\"doctordetail://?doctorId=").append(OrgHandler.encode(Store.str(d, "id")))
                    .append("&amp;orgId=").append(OrgHandler.encode(Store.str(d, "orgId")))
                    .append("&amp;orgName=").append(OrgHandler.encode(orgName)).append("\">")
                    .append(OrgHandler.escape(Store.str(d, "name") + ", " + Store.str(d, "title") + ": " + Store.str(d, "exports")))
                    .append("</a></li>\n");
        }
        body.append("</ul>\n");
        if (org != null) {
            body.append("<p><a href=\"counseldoctor://?orgId=").append(OrgHandler.encode(orgId)).append("&amp;orgName=")
                    .append(OrgHandler.encode(orgName)).append("\">Ask our pharmacists</a></p>\n");
        }
        return OrgHandler.page("Recommended doctors", body.toString());
    }

    // ---- special services ----

    private Reply specialServices(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject service : call.store.list("specialServices", r -> Store.str(r, "orgId").equals(call.param("orgId")))) {
            list.add(withBuyState(call, service));
        }
        return Reply.ok("", list);
    }

    private Reply specialService(Call call) {
        JsonObject service = specialService(call.store, call.param("orgId"), call.param("serviceId"));
        if (service == null) {
            return Reply.fail("2002", "This service is no longer offered");
        }
        JsonObject data = withBuyState(call, service);
        JsonArray doctors = new JsonArray();
        for (JsonElement id : service.getAsJsonArray("doctorIds")) {
            JsonObject doctor = call.store.find("doctors", "id", id.getAsString());
            if (doctor != null) {
                doctors.add(doctor);
            }
        }
        data.add("listDoctor", doctors);
        return Reply.ok("", data);
    }

    /**
     * Buys a service: 2002 when it is gone, 2001 when already bought, 2003 when the account chosen
     * ("2" the patient's, "3" the hospital's) holds less than the price; "2" takes the price off
     * the patient's balance.
     */
    private Reply buySpecialService(Call call) {
        JsonObject service = specialService(call.store, call.param("orgId"), call.param("serviceId"));
        if (service == null) {
            return Reply.fail("2002", "This service is no longer offered");
        }
        if (bought(call, service)) {
            return Reply.fail("2001", "You have already bought this service");
        }
        BigDecimal price = new BigDecimal(Store.str(service, "price"));
        String payType = call.param("payType");
        if (payType.equals("2") || payType.equals("3")) {
            JsonObject channel = call.store.find("payChannels", "payId", call.param("payId"));
            BigDecimal funds = new BigDecimal(payType.equals("2") ? Store.str(call.patient, "balance")
                    : channel == null || Store.str(channel, "money").isEmpty() ? "0" : Store.str(channel, "money"));
            if (funds.compareTo(price) < 0) {
                return Reply.fail("2003", "The account holds less than ¥" + price.toPlainString() + ". Buy by card?");
            }
            if (payType.equals("2")) {
                JsonObject change = new JsonObject();
                change.addProperty("balance", funds.subtract(price).toPlainString());
                call.store.update("patients", "userId", Store.str(call.patient, "userId"), change);
            }
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", Store.str(call.patient, "userId"));
        for (String key : new String[] {"serviceId", "orgId", "payType", "priceOrCount", "payId", "payPackageId"}) {
            purchase.addProperty(key, call.param(key));
        }
        call.store.add("specialServicePurchases", "purchaseId", purchase);
        return Reply.ok("", null);
    }

    private static JsonObject specialService(Store store, String orgId, String serviceId) {
        JsonObject service = store.find("specialServices", "serviceId", serviceId);
        return service != null && Store.str(service, "orgId").equals(orgId) ? service : null;
    }

    private static boolean bought(Call call, JsonObject service) {
        return !call.store.list("specialServicePurchases", r -> mine(call, r)
                && Store.str(r, "serviceId").equals(Store.str(service, "serviceId"))).isEmpty();
    }

    private static JsonObject withBuyState(Call call, JsonObject service) {
        service.addProperty("isBuy", bought(call, service) ? "1" : "0");
        return service;
    }

    // ---- visit service ----

    private Reply visitService(Call call) {
        String orgId = call.param("orgId");
        JsonObject info = call.store.find("orgServiceInfo", "orgId", orgId);
        JsonArray list = new JsonArray();
        for (JsonObject team : call.store.list("teamDoctors", r -> mine(call, r) && Store.str(r, "orgId").equals(orgId))) {
            JsonObject doctor = call.store.find("doctors", "id", Store.str(team, "doctorId"));
            if (doctor != null) {
                list.add(doctor);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("intro", info == null ? "" : Store.str(info, "visitIntro"));
        data.add("list", list);
        return Reply.ok("", data);
    }

    // ---- health tab ----

    /**
     * The patient's card (with updateReadFlag "1" once the advice was read, kept as the patient's
     * adviceRead), the abnormal records (type 4, newest first) and the medical advice.
     */
    private Reply healthHome(Call call) {
        JsonObject user = call.patient.deepCopy();
        user.addProperty("patientName", Store.str(call.patient, "userName"));
        user.addProperty("updateReadFlag", Store.str(call.patient, "adviceRead").equals("1") ? "1" : "0");
        List<JsonObject> records = call.store.list("healthRecords", r -> mine(call, r) && Store.str(r, "recorderType").equals("4"));
        records.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "checkTime")).reversed());
        JsonObject data = new JsonObject();
        data.add("userBean", user);
        data.add("recordList", page(records, 1));
        data.add("adviceList", page(call.store.list("followUps", r -> mine(call, r)), 1));
        return Reply.ok("", data);
    }

    private Reply adviceRead(Call call) {
        JsonObject change = new JsonObject();
        change.addProperty("adviceRead", "1");
        call.store.update("patients", "userId", Store.str(call.patient, "userId"), change);
        return Reply.ok("", null);
    }

    /** The patient's records with report readings, newest optTime first, after the optTime given. */
    private Reply reportRecords(Call call) {
        String optTime = call.param("optTime");
        List<JsonObject> records = call.store.list("healthRecords", r -> mine(call, r)
                && !call.store.list("reportReadings", rr -> Store.str(rr, "healthRecordId").equals(Store.str(r, "id"))).isEmpty()
                && (optTime.isEmpty() || Store.str(r, "optTime").compareTo(optTime) < 0));
        records.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "optTime")).reversed());
        return Reply.ok("", page(records, 1));
    }

    /** The organisation's introduction of its report reading and the patient's records, newest check first. */
    private Reply reportReadInfo(Call call) {
        JsonObject info = call.store.find("orgServiceInfo", "orgId", call.param("orgId"));
        List<JsonObject> records = call.store.list("healthRecords", r -> mine(call, r));
        records.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "checkTime")).reversed());
        JsonObject data = new JsonObject();
        data.addProperty("introduct", info == null ? "" : Store.str(info, "reportReadIntro"));
        data.add("list", page(records, 1));
        return Reply.ok("", data);
    }

    /** The organisation's doctors who read reports now (service 4), with that service's price. */
    private Reply reportReadDoctors(Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject d : call.store.list("doctors", r -> Store.str(r, "orgId").equals(call.param("orgId")))) {
            for (JsonElement service : d.has("singleServiceList") ? d.getAsJsonArray("singleServiceList") : new JsonArray()) {
                JsonObject s = service.getAsJsonObject();
                if (Store.str(s, "type").equals("4") && Store.str(s, "status").equals("1")) {
                    JsonObject doctor = new JsonObject();
                    for (String key : new String[] {"id", "name", "avatar", "title", "hospitalName", "roomName", "exports", "orgId"}) {
                        doctor.addProperty(key, Store.str(d, key));
                    }
                    doctor.addProperty("price", Store.str(s, "price"));
                    list.add(doctor);
                }
            }
        }
        return Reply.ok("", list);
    }

    /** The articles the patient stored ("articleStores"), newest stored first, without their content. */
    private Reply storedArticles(Call call) {
        List<JsonObject> stores = call.store.list("articleStores", r -> mine(call, r));
        stores.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "createTime")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject stored : stores) {
            JsonObject article = call.store.find("articles", "articleId", Store.str(stored, "articleId"));
            if (article != null) {
                article.remove("content");
                list.add(article);
            }
        }
        return Reply.ok("", list);
    }

    // ---- outpatient ----

    /**
     * The data of the approved-outpatient screen when the patient's application to the
     * organisation is approved (status "1"): {packageId, success: {roomName, listDoctor}}, the
     * doctors being those of the application's area; else null.
     */
    static String approvedOutpatient(Call call, String orgId) {
        List<JsonObject> approved = call.store.list("outpatientApplications", r -> mine(call, r)
                && Store.str(r, "orgId").equals(orgId) && Store.str(r, "status").equals("1"));
        if (approved.isEmpty()) {
            return null;
        }
        JsonObject application = approved.get(approved.size() - 1);
        JsonObject room = call.store.find("outpatientRooms", "roomId", Store.str(application, "roomId"));
        JsonArray doctors = new JsonArray();
        for (JsonObject d : call.store.list("doctors", r -> Store.str(r, "orgId").equals(orgId)
                && Store.str(r, "roomId").equals(Store.str(application, "areaId")))) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("doctorId", Store.str(d, "id"));
            doctor.addProperty("doctorName", Store.str(d, "name"));
            doctor.addProperty("doctorTitle", Store.str(d, "title"));
            doctor.addProperty("doctorExports", Store.str(d, "exports"));
            doctor.addProperty("hospitalName", Store.str(d, "hospitalName"));
            doctor.addProperty("roomName", Store.str(d, "roomName"));
            doctor.addProperty("avatar", Store.str(d, "avatar"));
            doctors.add(doctor);
        }
        JsonObject success = new JsonObject();
        success.addProperty("roomName", room == null ? "" : Store.str(room, "roomName"));
        success.add("listDoctor", doctors);
        JsonObject data = new JsonObject();
        data.addProperty("packageId", Store.str(application, "packageId"));
        data.add("success", success);
        return data.toString();
    }

    // ---- helpers ----

    private static boolean mine(Call call, JsonObject record) {
        return Store.str(record, "userId").equals(Store.str(call.patient, "userId"));
    }

    private static JsonArray page(List<JsonObject> records, int page) {
        JsonArray array = new JsonArray();
        records.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(array::add);
        return array;
    }
}
