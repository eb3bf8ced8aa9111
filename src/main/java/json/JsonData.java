/*
 * Wraps an org.json JSONObject in a chainable API and turns each checked JSONException into the
 * unchecked JsonDataException. Getters come in two kinds. get, getInt and getObject throw when a
 * key is missing or has the wrong type. getIntValue, optObject and optString instead fall back to
 * 0, null and an empty string.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object; what org.json would throw is thrown as the unchecked JsonDataException.
 */
public class JsonData {
    private final JSONObject json;

    public JsonData() {
        json = new JSONObject();
    }

    public JsonData(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
    }

    /**
     * Shares the given object rather than copying it, so edits made through the JsonData that
     * getObject or optObject return also change the parent.
     */
    private JsonData(JSONObject json) {
        this.json = json;
    }

    public JsonData put(String key, Object value) {
        try {
            // A nested JsonData is unwrapped to its JSONObject, so the parent holds a real nested
            // object and not the wrapper.
            json.put(key, value instanceof JsonData ? ((JsonData) value).json : value);
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
        // Returning this lets calls chain, as in new JsonData().put("a", 1).put("b", 2).
        return this;
    }

    public Object get(String key) {
        try {
            return json.get(key);
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
    }

    public int getInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
    }

    public int getIntValue(String key) {
        return json.optInt(key, 0);
    }

    public JsonData getObject(String key) {
        try {
            return new JsonData(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new JsonDataException(e);
        }
    }

    public JsonData optObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonData(value);
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public Object remove(String key) {
        return json.remove(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
