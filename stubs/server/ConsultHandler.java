// Stand-in for the organisation's backend: the consult area (organisation doctors, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** The consult tab's calls: an organisation's consult doctors; articles with the patient's read state. */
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
            default:
                return null;
        }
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
     * The doctors of org orgId who serve consult type (5 pharmacists, 6 family doctor team), split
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
        for (JsonObject doctor : call.store.list("doctors", r -> Store.str(r, "orgId").equals(orgId))) {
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
