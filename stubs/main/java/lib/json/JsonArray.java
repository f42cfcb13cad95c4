package lib.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replacement for the JSON library's array, with only the members PicSearchThread uses.
 */
public class JsonArray {
    private final JSONArray array;

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /** The element's JSON text, which new JsonObject(String) reads. */
    public String getObject(int index) throws JSONException {
        return array.get(index).toString();
    }
}
