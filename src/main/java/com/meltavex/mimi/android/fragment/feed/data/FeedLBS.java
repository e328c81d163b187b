/*
 * Holds one place (name, id, longitude and latitude) and turns it into or out of a JSON string
 * under the same four keys, so text from toJson can be read back by parseFromJson.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;

import java.io.Serializable;

public class FeedLBS implements Serializable, Cloneable {

	public String placeName = "";
	public double longitude;
	public double latitude;
	public String placeId;
	
	/**
	 * The parsed result is cast to JsonObject, so the input must be the text of a JSON object;
	 * each field is overwritten from its key.
	 */
	public final void parseFromJson(String jsonStr) {
		JsonObject json = (JsonObject) JsonParser.parse(jsonStr);
		placeName = json.getString("place_name");
		longitude = json.getDouble("longitude");
		latitude = json.getDouble("latitude");
		placeId = json.getString("place_id");
	}
	
	public final String toJson() {
		JsonObject json = new JsonObject();
		json.put("place_name", placeName);
		json.put("longitude", longitude);
		json.put("latitude", latitude);
		json.put("place_id", placeId);
		return json.toJsonString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy of the four fields.
		return super.clone();
	}
}
