// Stand-in for the app's publishing lookups (locations and post topics): part of ApiServer, data in memory.
package com.meltavex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Places, each a Wi-Fi network (BSSID) at a point with a name: /lbs/getLonlat locates by the
 * networks the phone sees, and a post made at a place's point is shown with its name. Topics for
 * posts, in groups by type: /topic/list gives them all, /topic/search those holding the keyword.
 */
public class PublishApi {
	private static final Pattern BSSID = Pattern.compile("\"bssid\":\"([^\"]*)\"");

	/** Places as {bssid, latitude, longitude, name}. */
	public final List<Object[]> places = new CopyOnWriteArrayList<>();
	/** Topics as {type, topic, content, tiny_url}. */
	public final List<Object[]> topics = new CopyOnWriteArrayList<>();

	PublishApi(ApiServer api) {
		api.on("/lbs/getLonlat", ApiServer.EITHER_KEY, this::locate);
		api.on("/topic/list", ApiServer.USER_KEY, call -> topics(""));
		api.on("/topic/search", ApiServer.USER_KEY, call -> topics(call.get("keyword")));
	}

	public void addPlace(String bssid, double latitude, double longitude, String name) {
		places.add(new Object[] { bssid, latitude, longitude, name });
	}

	public void addTopic(int type, String topic, String content) {
		topics.add(new Object[] { type, topic, content, "" });
	}

	/** The point of the first network seen (strongest first) that is a known place. */
	private Map<String, Object> locate(ApiServer.Call call) throws ApiServer.Fail {
		Matcher m = BSSID.matcher(call.get("latlon"));
		while (m.find()) {
			for (Object[] p : places) {
				if (p[0].equals(m.group(1))) {
					Map<String, Object> reply = new LinkedHashMap<>();
					reply.put("latitude", p[1]);
					reply.put("longitude", p[2]);
					return reply;
				}
			}
		}
		throw new ApiServer.Fail(ApiServer.BAD_PARAM, "未知地点");
	}

	/** The name of the place at the point (to within 0.0001 degrees), or "". */
	String placeName(double latitude, double longitude) {
		for (Object[] p : places) {
			if (Math.abs((Double) p[1] - latitude) < 1e-4 && Math.abs((Double) p[2] - longitude) < 1e-4) {
				return (String) p[3];
			}
		}
		return "";
	}

	private Map<String, Object> topics(String keyword) {
		Map<Integer, List<Object>> groups = new LinkedHashMap<>();
		for (Object[] t : topics) {
			if (((String) t[1]).contains(keyword)) {
				groups.computeIfAbsent((Integer) t[0], k -> new ArrayList<>())
						.add(Map.of("topic", t[1], "content", t[2], "tiny_url", t[3]));
			}
		}
		List<Object> out = new ArrayList<>();
		for (Map.Entry<Integer, List<Object>> g : groups.entrySet()) {
			out.add(Map.of("type", (long) g.getKey(), "list", g.getValue()));
		}
		return Map.of("topics", out);
	}
}
