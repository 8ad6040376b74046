/*
 * Wraps an org.json JSONArray so parse errors surface as the checked JsonException and nested
 * values come out as JsonObject and JsonArray wrappers. Values go in through JsonObject.unwrap and
 * come out through JsonObject.wrap, so arrays and objects convert the same way.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array: a thin wrapper over Android's org.json.JSONArray whose errors are the checked
 * JsonException.
 */
public class JsonArray {
    private final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    public JsonArray(String text) throws JsonException {
        // Null text is rejected here with its own message and never reaches the org.json parser.
        if (text == null) {
            throw new JsonException("No JSON text");
        }
        try {
            json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray(JSONArray json) {
        // Keeps the given array itself, so changes made through either one are seen by both.
        this.json = json;
    }

    /** The org.json array behind this one. */
    public JSONArray toJSONArray() {
        return json;
    }

    public int length() {
        return json.length();
    }

    public int size() {
        return length();
    }

    /** Appends a String, number, Boolean, JsonObject, JsonArray or null. */
    public JsonArray put(Object value) {
        json.put(JsonObject.unwrap(value));
        return this;
    }

    /** The value at the index (JsonObject, JsonArray, String, number, Boolean), or null. */
    public Object opt(int index) {
        // Each call builds a new wrapper over the same nested array or object. JSON null comes
        // back as null.
        return JsonObject.wrap(json.opt(index));
    }

    public String optString(int index) {
        // A missing index gives "", not null.
        return json.optString(index);
    }

    public int optInt(int index, int fallback) {
        return json.optInt(index, fallback);
    }

    public JsonObject optJsonObject(int index) {
        JSONObject value = json.optJSONObject(index);
        return value == null ? null : new JsonObject(value);
    }

    public JsonArray optJsonArray(int index) {
        JSONArray value = json.optJSONArray(index);
        return value == null ? null : new JsonArray(value);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
