/*
 * Holds a circle's id and name, and parseItems builds a list of them from a JSON array of objects,
 * reading "id" and "name".
 */
package com.meltavex.mimi.android.setting.circle;

import com.meltavex.mimi.android.json.JsonArray;
import com.meltavex.mimi.android.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CircleItem {

	public long id;
	public String name;

	public static List<CircleItem> parseItems(JsonArray items) {

		List<CircleItem> circleItems = new ArrayList<CircleItem>();

		// A null or empty array gives an empty list, never null.
		if (items != null && items.size() > 0) {
			JsonObject[] galleries = new JsonObject[items.size()];
			items.toArray(galleries);
			for (JsonObject object : galleries) {

				CircleItem item = null;

				// Null entries in the array are skipped.
				if (object != null) {
					item = new CircleItem();
					item.id = object.getLong("id");
					item.name = object.getString("name");
					object.getLong("type");
				}

				if (item != null) {
					circleItems.add(item);
				}
			}

		}

		return circleItems;
	}
}
