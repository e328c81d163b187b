package com.meltavex.mimi.android.json;

import java.util.ArrayList;

/**
 * A JSON array. get returns null for an element that is not an object or array.
 */
public class JsonArray extends JsonValue {
	private final ArrayList<Object> list = new ArrayList<Object>();

	void addValue(Object value) {
		list.add(value);
	}

	public int size() {
		return list.size();
	}

	public JsonValue get(int index) {
		Object v = list.get(index);
		return v instanceof JsonValue ? (JsonValue) v : null;
	}

	/** Copies the elements into dest, Vector.copyInto style. */
	public void copyInto(Object[] dest) {
		for (int i = 0; i < list.size(); i++) {
			dest[i] = list.get(i);
		}
	}

	public Object[] toArray(Object[] dest) {
		copyInto(dest);
		return dest;
	}

	@Override
	public String toJsonString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			write(sb, list.get(i));
		}
		return sb.append(']').toString();
	}
}
