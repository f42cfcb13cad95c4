package lib.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the JSON library PicSearchThread calls, with only the members it uses; the
 * parsing is org.json's.
 */
public class JsonObject {
    private final JSONObject object;

    public JsonObject(String text) throws JSONException {
        this(new JSONObject(text));
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    public JsonObject getJsonObject(String name) throws JSONException {
        return new JsonObject(object.getJSONObject(name));
    }

    public JsonArray getJsonArray(String name) throws JSONException {
        return new JsonArray(object.getJSONArray(name));
    }

    public String getString(String name) throws JSONException {
        return object.getString(name);
    }
}
