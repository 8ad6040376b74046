// Stand-in for the organisation's backend: one request as the handlers see it.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/** One request: path, params, the Control.do service code and data, the store and the patient. */
public class Call {
    public final String path;         // without the leading "/", e.g. "api-web/v34/patient/feedback/add"
    public final Map<String, String> params;
    public final String servicecode;  // Control.do's form param, "" elsewhere
    public final JsonObject data;     // the form param "data" as JSON, {} when absent
    public final Store store;
    public final JsonObject patient;  // the patient the app runs as

    public Call(String path, Map<String, String> params, Store store) {
        this.path = path;
        this.params = params;
        this.store = store;
        this.servicecode = param("servicecode");
        String json = param("data");
        this.data = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        this.patient = store.patient();
    }

    /** A request param, "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** True for the Control.do call with this service code. */
    public boolean isService(String code) {
        return path.equals("PatientClient/Control.do") && servicecode.equals(code);
    }
}
