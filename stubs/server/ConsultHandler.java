// Stand-in for the organisation's backend: the consult area (organisation doctors, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The consult tab's calls: an organisation's consult doctors; articles with the patient's read
 * state; follow state; followed, member and searched organisations; a doctor's membership packages
 * (bought from the balance) and practice organisations; the consult tab's home.
 */
public class ConsultHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v34/patient/org/consultDoctors":
                return consultDoctors(call);
            case "api-web/v34/patient/article/list":
                return articles(call, r -> Store.str(r, "orgId").equals(call.param("orgId"))
                        && Store.str(r, "type").equals(call.param("type")));
            case "api-web/v34/patient/article/search":
                return articles(call, r -> (call.param("orgId").isEmpty() || call.param("orgId").equals("0")
                        || Store.str(r, "orgId").equals(call.param("orgId")))
                        && (contains(r, "title", call.param("keyword")) || contains(r, "summary", call.param("keyword"))));
            case "api-web/v34/patient/article/detail":
                return articleDetail(call);
            case "api-web/v34/patient/attention/query":
                return Reply.ok("", new JsonPrimitive(followed(call, call.param("type"), call.param("id")) ? "1" : "0"));
            case "api-web/v34/patient/org/followed":
                return orgs(call.store.list("orgs", r -> followed(call, "4", Store.str(r, "id"))));
            case "api-web/v34/patient/org/members":
                return orgs(call.store.list("orgs", r -> Store.str(r, "parentId").equals(call.param("orgId"))));
            case "api-web/v34/patient/org/search":
                return orgs(page(call, call.store.list("orgs", r -> contains(r, "shortName", call.param("keyword"))
                        || contains(r, "orgName", call.param("keyword")))));
            case "api-web/v34/patient/doctor/packages":
                return doctorPackages(call);
            case "api-web/v34/patient/doctor/practiceOrgs":
                return practiceOrgs(call);
            case "api-web/v34/patient/consult/home":
                return consultHome(call);
            default:
                return call.isService("IPackageService_applyBuyPackage") ? buyPackage(call) : null;
        }
    }

    /** Whether the patient follows the doctor (type "1") or organisation ("4"): the "follows" store. */
    private static boolean followed(Call call, String type, String id) {
        String userId = Store.str(call.patient, "userId");
        return !call.store.list("follows", r -> Store.str(r, "userId").equals(userId)
                && Store.str(r, "type").equals(type) && Store.str(r, "targetId").equals(id)).isEmpty();
    }

    private static Reply orgs(List<JsonObject> orgs) {
        JsonArray list = new JsonArray();
        orgs.forEach(list::add);
        return Reply.ok("", list);
    }

    /** The doctor doctorId with the membership packages on sale (platPkgList). */
    private Reply doctorPackages(Call call) {
        JsonObject doctor = call.store.find("doctors", "id", call.param("doctorId"));
        if (doctor == null) {
            return Reply.fail("Unknown doctor: " + call.param("doctorId"));
        }
        JsonArray packages = new JsonArray();
        call.store.list("doctorPackages", r -> Store.str(r, "doctorId").equals(call.param("doctorId"))).forEach(packages::add);
        doctor.add("platPkgList", packages);
        return Reply.ok("", doctor);
    }

    /**
     * Buys a membership package (data.model.id), paid from the patient's balance: code "06" when
     * the balance is too low. The purchase is stored in "packagePurchases".
     */
    private Reply buyPackage(Call call) {
        String packId = Store.str(call.data.getAsJsonObject("model"), "id");
        JsonObject pkg = call.store.find("doctorPackages", "packId", packId);
        if (pkg == null) {
            return Reply.fail("This package is no longer on sale");
        }
        BigDecimal balance = new BigDecimal(Store.str(call.patient, "balance"));
        BigDecimal price = new BigDecimal(Store.str(pkg, "packPrice"));
        if (balance.compareTo(price) < 0) {
            return Reply.fail("06", "Your balance of " + balance + " does not cover the price of " + price + ".");
        }
        JsonObject change = new JsonObject();
        change.addProperty("balance", balance.subtract(price).toPlainString());
        call.store.update("patients", "userId", Store.str(call.patient, "userId"), change);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", Store.str(call.patient, "userId"));
        purchase.addProperty("packId", packId);
        purchase.addProperty("doctorId", Store.str(pkg, "doctorId"));
        purchase.addProperty("price", price.toPlainString());
        call.store.add("packagePurchases", "id", purchase);
        return Reply.ok("", null);
    }

    /** The doctor's practice organisations ("practices"): the first one, and the others. */
    private Reply practiceOrgs(Call call) {
        JsonObject result = new JsonObject();
        JsonArray others = new JsonArray();
        for (JsonObject practice : call.store.list("practices", r -> Store.str(r, "doctorId").equals(call.param("doctorId")))) {
            if (Store.str(practice, "first").equals("true")) {
                result.add("firstPractice", practice);
            } else {
                others.add(practice);
            }
        }
        result.add("otherPractice", others);
        return Reply.ok("", result);
    }

    /** Keeps the home the patient's consult tab shows ("0" = the patient's own) on the patient. */
    private Reply consultHome(Call call) {
        JsonObject change = new JsonObject();
        change.addProperty("consultHome", call.param("homeId"));
        call.store.update("patients", "userId", Store.str(call.patient, "userId"), change);
        return Reply.ok("", null);
    }

    /** A page (pageNo from 1, pageSize) of the articles that pass the filter, newest first, with read. */
    private Reply articles(Call call, Predicate<JsonObject> filter) {
        List<JsonObject> found = call.store.list("articles", filter);
        found.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "createTime")).reversed());
        String userId = Store.str(call.patient, "userId");
        JsonArray page = new JsonArray();
        for (JsonObject article : page(call, found)) {
            article.remove("content");
            article.addProperty("read", !call.store.list("articleReads", r -> Store.str(r, "userId").equals(userId)
                    && Store.str(r, "articleId").equals(Store.str(article, "articleId"))).isEmpty());
            page.add(article);
        }
        return Reply.ok("", page);
    }

    /** The article articleId, whole; it is now read by the patient. */
    private Reply articleDetail(Call call) {
        JsonObject article = call.store.find("articles", "articleId", call.param("articleId"));
        if (article == null) {
            return Reply.fail("The article is no longer available");
        }
        JsonObject read = new JsonObject();
        read.addProperty("userId", Store.str(call.patient, "userId"));
        read.addProperty("articleId", call.param("articleId"));
        call.store.add("articleReads", "id", read);
        article.addProperty("read", true);
        return Reply.ok("", article);
    }

    /** The records of page pageNo (from 1) of pageSize (20 when absent). */
    static List<JsonObject> page(Call call, List<JsonObject> records) {
        int size = call.param("pageSize").isEmpty() ? 20 : Integer.parseInt(call.param("pageSize"));
        int from = Math.max(0, (Integer.parseInt(call.param("pageNo")) - 1) * size);
        return records.subList(Math.min(from, records.size()), Math.min(from + size, records.size()));
    }

    static boolean contains(JsonObject record, String field, String keyword) {
        return Store.str(record, field).toLowerCase().contains(keyword.trim().toLowerCase());
    }

    /**
     * The doctors of org orgId ("" or "0": every org) who serve consult type (5 pharmacists, 6 family doctor team), split
     * by their online state, with the service's phone (tel) and note (serviceExp).
     */
    private Reply consultDoctors(Call call) {
        String orgId = call.param("orgId");
        String type = call.param("type");
        JsonObject result = new JsonObject();
        result.addProperty("tel", "");
        result.addProperty("serviceExp", "");
        for (JsonObject service : call.store.list("consultServices",
                r -> Store.str(r, "orgId").equals(orgId) && Store.str(r, "type").equals(type))) {
            result.addProperty("tel", Store.str(service, "tel"));
            result.addProperty("serviceExp", Store.str(service, "serviceExp"));
        }
        JsonArray onList = new JsonArray();
        JsonArray offList = new JsonArray();
        for (JsonObject doctor : call.store.list("doctors", r -> DoctorHandler.inOrg(call, r))) {
            JsonArray types = doctor.getAsJsonArray("consultTypes");
            if (types != null && types.contains(new JsonPrimitive(type))) {
                (Store.str(doctor, "online").equals("true") ? onList : offList).add(doctor);
            }
        }
        result.add("onList", onList);
        result.add("offList", offList);
        return Reply.ok("", result);
    }
}
