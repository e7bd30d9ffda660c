package com.jz.basic.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jz.basic.log.LogProxy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's JSON entry point (base framework), backed by one shared Gson.
 * Parsing never throws: unparsable or empty input gives null, and the reason is logged.
 */
public final class JsonProxy {
    private static final String TAG = "JsonProxy";
    private static final JsonProxy INSTANCE = new JsonProxy();
    /**
     * Numbers read into Object (a map's values) come back as Integer when whole and in int range,
     * else as Long when whole, else as Double: the types a map of extras was written with.
     */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String text = in.nextString();
        try {
            long whole = Long.parseLong(text);
            return whole == (int) whole ? (Number) (int) whole : (Number) whole;
        } catch (NumberFormatException notWhole) {
            return Double.parseDouble(text);
        }
    }).create();

    private JsonProxy() {
    }

    public static JsonProxy instance() {
        return INSTANCE;
    }

    public Gson gson() {
        return gson;
    }

    /** null becomes the JSON literal "null", as Gson writes it. */
    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            LogProxy.instance().e(TAG, "fromJson " + clazz.getName() + ": " + e.getMessage());
            return null;
        }
    }

    public <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            LogProxy.instance().e(TAG, "fromJson " + type + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses a JSON array into a list of {@code clazz}. Empty or blank input, a JSON null and
     * anything unparsable give null; "[]" gives an empty list.
     */
    public <T> List<T> jsonToList(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            LogProxy.instance().e(TAG, "jsonToList " + clazz.getName() + ": " + e.getMessage());
            return null;
        }
    }
}
