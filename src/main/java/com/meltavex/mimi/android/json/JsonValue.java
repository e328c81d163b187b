package com.meltavex.mimi.android.json;

import java.io.Serializable;

/**
 * Base of the app's JSON model: a JsonObject or a JsonArray.
 */
public abstract class JsonValue implements Serializable {

	public abstract String toJsonString();

	/** Writes a member value (String, Number, Boolean, byte[] as text, JsonValue or null) as JSON. */
	static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof JsonValue) {
			sb.append(((JsonValue) v).toJsonString());
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			sb.append(org.json.JSONObject.quote(v instanceof byte[] ? new String((byte[]) v) : v.toString()));
		}
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
