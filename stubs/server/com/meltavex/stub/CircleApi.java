// Stand-in for the app's circle API calls: part of ApiServer, data in memory.
package com.meltavex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Circles: schools (type 1) and companies (type 2) that addCircle lists, as the server's directory
 * would. Binding one makes it the user's circle, so the circle gets its members by binding; its
 * feed is its members' posts. Reading another circle's feed puts it first in the reader's history.
 * Recommended are the circles with the most members ("circles") and those the user's friends are
 * in ("guess"), the user's own circle in neither.
 */
public class CircleApi {
	static final int HOT = 10;

	static class Circle {
		final long id;
		final String name;
		final int type;

		Circle(long id, String name, int type) {
			this.id = id;
			this.name = name;
			this.type = type;
		}
	}

	final Map<Long, Circle> circles = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Each user's circle and history of other circles read (newest first), by user id. */
	public final Map<Long, Long> circleOf = new ConcurrentHashMap<>();
	public final Map<Long, List<Long>> history = new ConcurrentHashMap<>();
	private final ApiServer api;
	private final AtomicLong nextId = new AtomicLong(1);

	CircleApi(ApiServer api) {
		this.api = api;
		api.on("/circle/feed", ApiServer.USER_KEY, this::feed);
		api.on("/circle/hot", ApiServer.USER_KEY, call -> Collections.singletonMap("circles", ranked(call, 0)));
		api.on("/circle/search", ApiServer.USER_KEY, this::search);
		api.on("/circle/bind", ApiServer.USER_KEY, this::bind);
		api.on("/circle/cross/history", ApiServer.USER_KEY, this::history);
		api.on("/circle/cross/remove", ApiServer.USER_KEY, call -> {
			historyOf(call).remove(Long.valueOf(call.get("circle_id")));
			return Collections.emptyMap();
		});
		api.on("/circle/recommend", ApiServer.USER_KEY, this::recommend);
	}

	/** Lists a circle in the directory; returns its id. */
	public long addCircle(String name, int type) {
		long id = nextId.getAndIncrement();
		circles.put(id, new Circle(id, name, type));
		return id;
	}

	private long members(Circle c) {
		return circleOf.values().stream().filter(id -> id == c.id).count();
	}

	private Map<String, Object> json(Circle c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("name", c.name);
		m.put("type", (long) c.type);
		m.put("count", members(c));
		return m;
	}

	private List<Circle> ofType(ApiServer.Call call) throws ApiServer.Fail {
		int type = Integer.parseInt(call.get("type"));
		List<Circle> list = new ArrayList<>();
		synchronized (circles) {
			for (Circle c : circles.values()) {
				if (type == 0 || c.type == type) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** The HOT circles of the type asked with the most members, but the one with id skip. */
	private List<Object> ranked(ApiServer.Call call, long skip) throws ApiServer.Fail {
		List<Circle> list = ofType(call);
		list.removeIf(c -> c.id == skip);
		list.sort((a, b) -> Long.compare(members(b), members(a)));
		List<Object> out = new ArrayList<>();
		for (Circle c : list.subList(0, Math.min(HOT, list.size()))) {
			out.add(json(c));
		}
		return out;
	}

	private List<Long> historyOf(ApiServer.Call call) {
		return history.computeIfAbsent(call.session.account.id, id -> new CopyOnWriteArrayList<>());
	}

	/** A circle's feed (circle_id 0: the caller's), paged as /feed/list, with the circle as "circles". */
	private Map<String, Object> feed(ApiServer.Call call) throws ApiServer.Fail {
		long mine = circleOf.getOrDefault(call.session.account.id, 0L);
		long id = Long.parseLong(call.get("circle_id"));
		if (id == 0) {
			id = mine;
		} else if (id != mine && circles.containsKey(id)) {
			historyOf(call).remove(id);
			historyOf(call).add(0, id);
		}
		Circle c = circles.get(id);
		Map<String, Object> reply = new LinkedHashMap<>(
				api.feedPage(call, feed -> c != null && circleOf.getOrDefault(feed.author.id, 0L) == c.id));
		reply.put("circles", c == null ? Collections.emptyList() : Collections.singletonList(json(c)));
		return reply;
	}

	/** The circles of the type whose names hold the key (name). */
	private Map<String, Object> search(ApiServer.Call call) throws ApiServer.Fail {
		String key = call.get("name");
		List<Object> out = new ArrayList<>();
		for (Circle c : ofType(call)) {
			if (c.name.contains(key)) {
				out.add(json(c));
			}
		}
		return Collections.singletonMap("circles", out);
	}

	private Map<String, Object> bind(ApiServer.Call call) throws ApiServer.Fail {
		long id = Long.parseLong(call.get("circle_id"));
		if (!circles.containsKey(id)) {
			throw new ApiServer.Fail(ApiServer.BAD_PARAM, "圈子不存在");
		}
		circleOf.put(call.session.account.id, id);
		return Collections.emptyMap();
	}

	private Map<String, Object> history(ApiServer.Call call) {
		List<Object> out = new ArrayList<>();
		for (long id : historyOf(call)) {
			out.add(json(circles.get(id)));
		}
		return Collections.singletonMap("circles", out);
	}

	private Map<String, Object> recommend(ApiServer.Call call) throws ApiServer.Fail {
		long mine = circleOf.getOrDefault(call.session.account.id, 0L);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("circles", ranked(call, mine));
		List<Object> guess = new ArrayList<>();
		for (Circle c : ofType(call)) {
			boolean friends = false;
			for (ApiServer.Account a : api.accounts.values()) {
				friends |= ApiServer.isFriend(call.session.account, a) && circleOf.getOrDefault(a.id, 0L) == c.id;
			}
			if (friends && c.id != mine) {
				guess.add(json(c));
			}
		}
		reply.put("guess", guess);
		return reply;
	}
}
