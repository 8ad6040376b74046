/*
 * Reads values from the json wrapper types without throwing. Each getter checks for a null object
 * first, then falls back to a default ("", 0, the given def or null). The object and array getters
 * also accept a value that arrives as JSON text and parse it. The short names (getObject,
 * getArray, getObjectAt, optInt) forward to the long ones, so behaviour lives in one place.
 * fromJson and listFromJson bind text to classes through one shared Gson, and log parse failures
 * through LogUtils.
 */
package com.zenvator.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * Lenient reads from the json wrappers: a missing object, key or value gives the default, never an
 * exception.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The value as text, read from an org.json object (see getString(JsonObject, String)). */
    public static String getString(org.json.JSONObject json, String key) {
        // Wrapping the org.json object lets both object kinds share one set of rules; a null one
        // stays null and so gives "".
        return getString(json == null ? null : new JsonObject(json), key);
    }

    /** The value as text; "" when the object is null or the key is absent or JSON null. */
    public static String getString(JsonObject json, String key) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /** The value as text; def when it is absent or empty. */
    public static String getStringOrDefault(JsonObject json, String key, String def) {
        String value = getString(json, key);
        // Example: a key holding "" gives def, just as a missing key does.
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** The value as an int (numbers and numeric text); def when absent or not a number. */
    public static int getInt(JsonObject json, String key, int def) {
        if (json == null) {
            return def;
        }
        return json.optInt(key, def);
    }

    public static int getInt(JsonObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int optInt(JsonObject json, String key, int def) {
        return getInt(json, key, def);
    }

    /** The object under the key (also when it is sent as JSON text), or null. */
    public static JsonObject getJsonObject(JsonObject json, String key) {
        if (json == null) {
            return null;
        }
        // opt gives whatever is stored under the key; anything other than an object or a string,
        // such as a number, falls through to null.
        Object value = json.opt(key);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        if (value instanceof String) {
            // Text such as "{\"a\":1}" is parsed into a new object on every call; text that is not
            // an object, such as "abc", throws JsonException and gives null.
            try {
                return new JsonObject((String) value);
            } catch (JsonException e) {
                return null;
            }
        }
        return null;
    }

    public static JsonObject getObject(JsonObject json, String key) {
        return getJsonObject(json, key);
    }

    /** The array under the key (also when it is sent as JSON text), or null. */
    public static JsonArray getJsonArray(JsonObject json, String key) {
        if (json == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        if (value instanceof String) {
            // As for objects: "[1,2]" becomes an array, and unparsable text gives null.
            try {
                return new JsonArray((String) value);
            } catch (JsonException e) {
                return null;
            }
        }
        return null;
    }

    public static JsonArray getArray(JsonObject json, String key) {
        return getJsonArray(json, key);
    }

    /** The object at the index, or null when the array is null or the entry isn't an object. */
    public static JsonObject getJsonObjectAt(JsonArray array, int index) {
        if (array == null) {
            return null;
        }
        return array.optJsonObject(index);
    }

    public static JsonObject getObjectAt(JsonArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    /**
     * Gson instances can be shared across threads, so one serves every call.
     */
    private static final Gson GSON = new Gson();

    /** The JSON text as an object of the class, fields by name; null when empty or not such JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** The JSON array text as a list of objects of the class; empty when empty or not such JSON. */
    public static <T> ArrayList<T> listFromJson(String json, Class<T> type) {
        try {
            // TypeToken builds ArrayList<type> at runtime, since erasure leaves no class literal
            // for it; Gson gives null for empty text, which becomes an empty list below.
            ArrayList<T> list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
            return list == null ? new ArrayList<T>() : list;
        } catch (JsonParseException e) {
            LogUtils.e(e);
            return new ArrayList<>();
        }
    }
}
