/*
 * Wraps an org.json JSONObject so errors surface as the checked JsonException and nested values
 * come out as JsonObject and JsonArray. Every typed put boxes its value and goes through
 * put(String, Object), which unwraps wrappers and null. Reads go through wrap, which turns nested
 * org.json values into new wrappers and JSON null into null. JsonArray uses the same unwrap and
 * wrap, so both classes convert alike.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSON object: a thin wrapper over Android's org.json.JSONObject whose errors are the checked
 * JsonException.
 */
public class JsonObject {
    private final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) throws JsonException {
        // Null text is rejected with its own message before it reaches the parser.
        if (text == null) {
            throw new JsonException("No JSON text");
        }
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject(JSONObject json) {
        // Keeps the given object itself, not a copy, so both sides see later changes.
        this.json = json;
    }

    /** The org.json object behind this one. */
    public JSONObject toJSONObject() {
        return json;
    }

    /** Puts a String, number, Boolean, JsonObject, JsonArray or null under the key. */
    public JsonObject put(String key, Object value) throws JsonException {
        try {
            // org.json throws here for a null key or a NaN or infinite number; that error becomes
            // a JsonException.
            json.put(key, unwrap(value));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return this;
    }

    public JsonObject put(String key, int value) throws JsonException {
        return put(key, Integer.valueOf(value));
    }

    public JsonObject put(String key, long value) throws JsonException {
        return put(key, Long.valueOf(value));
    }

    public JsonObject put(String key, double value) throws JsonException {
        // NaN and infinite values fail, since JSON has no form for them.
        return put(key, Double.valueOf(value));
    }

    public JsonObject put(String key, boolean value) throws JsonException {
        return put(key, Boolean.valueOf(value));
    }

    public JsonObject putInt(String key, int value) throws JsonException {
        return put(key, value);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** True when the key is absent or holds JSON null. */
    public boolean isNull(String key) {
        return json.isNull(key);
    }

    public int length() {
        return json.length();
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object remove(String key) {
        // Returns the removed value wrapped as opt would return it, or null if the key was absent.
        return wrap(json.remove(key));
    }

    /** The value under the key (JsonObject, JsonArray, String, number, Boolean), or null. */
    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    public String optString(String key) {
        // A missing key gives "" rather than null.
        return json.optString(key);
    }

    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    public int optInt(String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public long optLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return json.optBoolean(key, fallback);
    }

    public JsonObject optJsonObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonObject(value);
    }

    public JsonArray optJsonArray(String key) {
        JSONArray value = json.optJSONArray(key);
        return value == null ? null : new JsonArray(value);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Package-private so JsonArray can share it. Wrappers give up their org.json value. Null
     * becomes JSONObject.NULL, so put stores an explicit JSON null instead of removing the key,
     * which is what org.json does for a plain null.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).toJSONArray();
        }
        return value == null ? JSONObject.NULL : value;
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        // JSON null becomes Java null, so callers see only one kind of absence.
        return value == JSONObject.NULL ? null : value;
    }
}
