/*
 * Turns a whole JSON document into a flat list of start and end events on the first call to
 * next(), then replays that list by index. readDocument and readValue build the list recursively,
 * while next, getEventType, getTagName and getAttribute read the event at index. setInput must be
 * called before next(); it clears the list and the index, so one reader can be reused for several
 * inputs. A parse failure becomes a ParserException, with a line and column when the error message
 * contains them.
 */
package com.lansabex.android.ttpodktv.parser.xml.pull;

import android.util.JsonReader;
import android.util.JsonToken;

import com.lansabex.android.ttpodktv.parser.error.ParserException;
import com.lansabex.android.ttpodktv.parser.error.ParserPosition;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JSON as a pull parser with XML pull events. An object is a tag named by the key it stands
 * under (objects in an array take the array's key, the outermost object has an empty name), its
 * string, number and boolean members are its attributes, and its member objects and arrays are its
 * child tags in order.
 */
public class JsonStreamReader {
	public static final int START_DOCUMENT = 0;
	public static final int END_DOCUMENT = 1;
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;

	private static final Pattern POSITION = Pattern.compile("line (\\d+) column (\\d+)");

	private Reader input;
	// Each event is {type, tag name, attributes}; read whole on the first next().
	private List<Object[]> events;
	/**
	 * -1 before the first next(), which makes getEventType report START_DOCUMENT and getTagName
	 * return null.
	 */
	private int index;

	public void setInput(Reader reader) {
		input = reader;
		events = null;
		index = -1;
	}

	public int next() throws ParserException {
		if (events == null) {
			events = new ArrayList<Object[]>();
			readDocument();
		}
		// At the last event, END_DOCUMENT, the index stops moving, so further calls keep returning
		// END_DOCUMENT.
		if (index < events.size() - 1) {
			index++;
		}
		return getEventType();
	}

	public int getEventType() {
		return index < 0 ? START_DOCUMENT : (Integer) events.get(index)[0];
	}

	public String getTagName() {
		return index < 0 ? null : (String) events.get(index)[1];
	}

	/**
	 * The namespace is ignored. Null when the tag has no such attribute or this is no start tag.
	 */
	@SuppressWarnings("unchecked")
	public String getAttribute(String namespace, String name) {
		Map<String, String> attributes = index < 0 ? null : (Map<String, String>) events.get(index)[2];
		return attributes == null ? null : attributes.get(name);
	}

	/**
	 * Moves on until the current event has the given type and name, or to the end of the document.
	 */
	public void seekToTag(int type, String namespace, String name) throws ParserException {
		// Returns at once if the current event already matches, so a second call does not move
		// past it. name must not be null.
		while (getEventType() != END_DOCUMENT && !(getEventType() == type && name.equals(getTagName()))) {
			next();
		}
	}

	private void readDocument() throws ParserException {
		JsonReader json = new JsonReader(input);
		try {
			readValue(json, "");
		} catch (IOException | RuntimeException e) {
			// String.valueOf turns a null message into "null", which does not match, so the
			// position is left null.
			Matcher m = POSITION.matcher(String.valueOf(e.getMessage()));
			ParserPosition position = m.find()
					? new ParserPosition(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : null;
			throw new ParserException("Malformed JSON", position, e);
		}
		events.add(new Object[] { END_DOCUMENT, null, null });
	}

	/**
	 * Example: {"a":1,"b":[{"c":"x"},{"c":"y"}]} yields START "" {a=1}, START b {c=x}, END b,
	 * START b {c=y}, END b, END "". A nested array inside an array is flattened under the same
	 * name.
	 */
	private void readValue(JsonReader json, String name) throws IOException {
		if (json.peek() == JsonToken.BEGIN_ARRAY) {
			json.beginArray();
			while (json.hasNext()) {
				readValue(json, name);
			}
			json.endArray();
		} else if (json.peek() == JsonToken.BEGIN_OBJECT) {
			Map<String, String> attributes = new HashMap<String, String>();
			// The event holds the map itself, so attributes read after the event is added still
			// appear in it.
			events.add(new Object[] { START_TAG, name, attributes });
			json.beginObject();
			while (json.hasNext()) {
				String key = json.nextName();
				JsonToken token = json.peek();
				// Objects and arrays become child tags named by their key, in document order.
				if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
					readValue(json, key);
				} else if (token == JsonToken.BOOLEAN) {
					// Booleans are stored as "true" or "false" and numbers keep their JSON text.
					// Null members are dropped, so getAttribute returns null for them.
					attributes.put(key, String.valueOf(json.nextBoolean()));
				} else if (token == JsonToken.NULL) {
					json.nextNull();
				} else {
					attributes.put(key, json.nextString());
				}
			}
			json.endObject();
			events.add(new Object[] { END_TAG, name, null });
		} else {
			// A bare value inside an array gives no tag.
			json.skipValue();
		}
	}
}
