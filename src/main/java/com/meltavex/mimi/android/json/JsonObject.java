package com.meltavex.mimi.android.json;

import java.util.LinkedHashMap;

/**
 * A JSON object keeping its keys in insertion order. Getters return 0, null or false for absent keys.
 */
public class JsonObject extends JsonValue {
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JsonObject() {
	}

	/** Stores any member value; used by the parser and the typed put methods. */
	void putValue(String key, Object value) {
		map.put(key, value);
	}

	public void put(String key, String value) {
		map.put(key, value);
	}

	public void put(String key, long value) {
		map.put(key, value);
	}

	public void put(String key, int value) {
		map.put(key, (long) value);
	}

	public void put(String key, double value) {
		map.put(key, value);
	}

	public void put(String key, float value) {
		map.put(key, value);
	}

	public void put(String key, byte[] value) {
		map.put(key, value);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public Object remove(String key) {
		return map.remove(key);
	}

	public String[] getKeys() {
		return map.keySet().toArray(new String[map.size()]);
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public String getString(String key) {
		Object v = map.get(key);
		return v == null ? null : v.toString();
	}

	public long getLong(String key) {
		Object v = map.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		return (long) getDouble(key);
	}

	public long getNum(String key) {
		return getLong(key);
	}

	public double getDouble(String key) {
		Object v = map.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public boolean getBool(String key) {
		Object v = map.get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		return "true".equals(v) || getLong(key) != 0;
	}

	public byte[] getBytes(String key) {
		Object v = map.get(key);
		return v instanceof byte[] ? (byte[]) v : null;
	}

	public JsonObject getJsonObject(String key) {
		Object v = map.get(key);
		return v instanceof JsonObject ? (JsonObject) v : null;
	}

	public JsonArray getJsonArray(String key) {
		Object v = map.get(key);
		return v instanceof JsonArray ? (JsonArray) v : null;
	}

	public JsonObject toJsonObject() {
		return this;
	}

	@Override
	public String toJsonString() {
		StringBuilder sb = new StringBuilder("{");
		for (java.util.Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			write(sb, e.getKey());
			sb.append(':');
			write(sb, e.getValue());
		}
		return sb.append('}').toString();
	}
}
