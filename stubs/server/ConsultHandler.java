// Stand-in for the organisation's backend: the consult area (organisation doctors, ...).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The consult tab's calls: the consult doctors of an organisation, ... */
public class ConsultHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        switch (call.path) {
            case "api-web/v34/patient/org/consultDoctors":
                return consultDoctors(call);
            default:
                return null;
        }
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
