// Stand-in for the organisation's backend: its data, kept in memory.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Named collections of JSON records, loaded from the seed file server/seed.json. Every top-level
 * array of the seed is a collection; "patients" holds the patient the app runs as. Records go in
 * and out as copies, so callers never share the stored objects.
 */
public class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private long lastId = 10000;
    /** The server's address, ending in "/" (uploaded files are served under it). */
    public String baseUrl = "";

    public Store() {
        try (Reader in = new InputStreamReader(
                Store.class.getClassLoader().getResourceAsStream("server/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                List<JsonObject> records = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) {
                    records.add(r.getAsJsonObject());
                }
                collections.put(e.getKey(), records);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load server/seed.json", e);
        }
    }

    /** The server's date form, yyyyMMddHHmmssSSS. */
    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A field of a record as text (JSON text for objects and arrays), "" when absent or null. */
    public static String str(JsonObject record, String field) {
        JsonElement e = record.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The patient the app runs as. */
    public JsonObject patient() {
        return list("patients", r -> true).get(0);
    }

    /** The records of a collection that pass the filter, in stored order. */
    public synchronized List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject r : records(name)) {
            if (filter.test(r)) {
                result.add(r.deepCopy());
            }
        }
        return result;
    }

    /** The record whose idField equals id, or null. */
    public synchronized JsonObject find(String name, String idField, String id) {
        JsonObject r = stored(name, idField, id);
        return r == null ? null : r.deepCopy();
    }

    /** Stores a copy of the record with a new unique id in idField and createTime = now; returns it. */
    public synchronized JsonObject add(String name, String idField, JsonObject record) {
        String id;
        do {
            id = String.valueOf(++lastId);
        } while (stored(name, idField, id) != null);
        JsonObject r = record.deepCopy();
        r.addProperty(idField, id);
        r.addProperty("createTime", now());
        records(name).add(r);
        return r.deepCopy();
    }

    /** Sets the given fields on the record whose idField equals id; returns it, or null if none. */
    public synchronized JsonObject update(String name, String idField, String id, JsonObject changes) {
        JsonObject r = stored(name, idField, id);
        if (r == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            r.add(e.getKey(), e.getValue().deepCopy());
        }
        return r.deepCopy();
    }

    /** Removes the record whose idField equals id; false if there was none. */
    public synchronized boolean remove(String name, String idField, String id) {
        for (Iterator<JsonObject> it = records(name).iterator(); it.hasNext(); ) {
            if (str(it.next(), idField).equals(id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> records(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject stored(String name, String idField, String id) {
        for (JsonObject r : records(name)) {
            if (str(r, idField).equals(id)) {
                return r;
            }
        }
        return null;
    }
}
