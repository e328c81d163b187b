package com.meltavex.mimi.android.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Parses JSON text (through org.json) into the app's JsonValue model.
 */
public class JsonParser {

	/** Returns a JsonObject or JsonArray, or null when the text is not a JSON object or array. */
	public static JsonValue parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			Object v = convert(new JSONTokener(text).nextValue());
			return v instanceof JsonValue ? (JsonValue) v : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static Object convert(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			JsonObject result = new JsonObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String key = it.next();
				Object member = convert(o.get(key));
				if (member != null) {
					result.putValue(key, member);
				}
			}
			return result;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			JsonArray result = new JsonArray();
			for (int i = 0; i < a.length(); i++) {
				result.addValue(convert(a.get(i)));
			}
			return result;
		}
		if (v instanceof Integer || v instanceof Long) {
			return ((Number) v).longValue();
		}
		return v == JSONObject.NULL ? null : v;
	}
}
