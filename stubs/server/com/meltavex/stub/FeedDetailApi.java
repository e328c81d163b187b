// Stand-in for the app's feed detail API calls (one feed, its comments, likes, removals and reports): part of ApiServer, data in memory.
package com.meltavex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A comment (a map: comment_id, user_id, content, time, privacy, reply_to, floor, likers,
 * reporters) replies to its feed or, by reply_to, to one of its comments. A whisper (privacy 1) is
 * seen only by its writer and the feed's author; a comment a user reported is no longer listed
 * for that user. Its writer or the feed's author may remove it; only the author may remove a feed.
 * Likes of a feed and comments raise news for the feed's author (ApiServer.notice).
 */
public class FeedDetailApi {
	/** The app's code for a feed that is gone. */
	static final int FEED_GONE = 51;
	static final int NOT_ALLOWED = 6;

	private final ApiServer api;
	private final AtomicLong nextCommentId = new AtomicLong(1);
	/** Reported comments (feed id, comment id, user id) and accused feeds (feed id, user id). */
	public final List<long[]> commentReports = new CopyOnWriteArrayList<>();
	public final List<long[]> accusations = new CopyOnWriteArrayList<>();

	FeedDetailApi(ApiServer api) {
		this.api = api;
		api.on("/feed/get", ApiServer.EITHER_KEY, call -> ApiServer.feedJson(feed(call), viewer(call), feed(call).id));
		api.on("/comment/list", ApiServer.EITHER_KEY, this::list);
		api.on("/comment/post", ApiServer.USER_KEY, this::post);
		api.on("/comment/remove", ApiServer.USER_KEY, this::remove);
		api.on("/comment/like/add", ApiServer.USER_KEY, call -> likeComment(call, true));
		api.on("/comment/like/remove", ApiServer.USER_KEY, call -> likeComment(call, false));
		api.on("/feed/like/add", ApiServer.USER_KEY, call -> likeFeed(call, true));
		api.on("/feed/like/remove", ApiServer.USER_KEY, call -> likeFeed(call, false));
		api.on("/report/comment", ApiServer.USER_KEY, this::report);
		api.on("/feed/remove", ApiServer.USER_KEY, this::removeFeed);
		api.on("/accuse", ApiServer.USER_KEY, this::accuse);
	}

	static long number(ApiServer.Call call, String key) throws ApiServer.Fail {
		try {
			return Long.parseLong(call.get(key));
		} catch (NumberFormatException e) {
			throw new ApiServer.Fail(ApiServer.BAD_PARAM, key + "不是数字");
		}
	}

	private static ApiServer.Account viewer(ApiServer.Call call) {
		return call.session == null ? null : call.session.account;
	}

	private ApiServer.Feed feed(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = api.feeds.get(number(call, "feed_id"));
		if (feed == null) {
			throw new ApiServer.Fail(FEED_GONE, "这条动态已被删除");
		}
		return feed;
	}

	private static Map<String, Object> comment(ApiServer.Feed feed, long id) throws ApiServer.Fail {
		for (Map<String, Object> c : feed.comments) {
			if (((Long) c.get("comment_id")) == id) {
				return c;
			}
		}
		throw new ApiServer.Fail(ApiServer.BAD_PARAM, "评论不存在");
	}

	/** Adds a comment by from to the feed; replyTo is the feed's id or one of its comments'. */
	Map<String, Object> addComment(ApiServer.Feed feed, ApiServer.Account from, String content, long privacy, long replyTo) {
		Map<String, Object> c = new ConcurrentHashMap<>();
		c.put("comment_id", nextCommentId.getAndIncrement());
		c.put("user_id", from.id);
		c.put("content", content);
		c.put("time", System.currentTimeMillis());
		c.put("privacy", privacy);
		c.put("reply_to", replyTo);
		c.put("floor", (long) feed.comments.size() + 1);
		c.put("likers", ConcurrentHashMap.newKeySet());
		c.put("reporters", ConcurrentHashMap.newKeySet());
		feed.comments.add(c);
		api.notice(feed, from, 2);
		api.traces(from.id).add(feed.id);
		return c;
	}

	private static boolean visible(ApiServer.Feed feed, Map<String, Object> c, ApiServer.Account viewer) {
		long writer = (Long) c.get("user_id");
		if (viewer != null && ((Set<?>) c.get("reporters")).contains(viewer.id)) {
			return false;
		}
		return (Long) c.get("privacy") == 0 || viewer != null && (viewer.id == writer || viewer == feed.author);
	}

	/** A comment as FeedDataParser.parseComment reads it, seen by viewer (null when signed out). */
	private static Map<String, Object> commentJson(ApiServer.Feed feed, Map<String, Object> c, ApiServer.Account viewer) {
		long writer = (Long) c.get("user_id");
		boolean mine = viewer != null && viewer.id == writer;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("comment_id", c.get("comment_id"));
		m.put("comment_content", c.get("content"));
		m.put("comment_private", c.get("privacy"));
		m.put("comment_floor", "#" + c.get("floor"));
		m.put("is_feed_owner", feed.author.id == writer ? 1L : 0L);
		m.put("time", c.get("time"));
		m.put("like_count", (long) ((Set<?>) c.get("likers")).size());
		m.put("is_like", viewer != null && ((Set<?>) c.get("likers")).contains(viewer.id) ? 1L : 0L);
		m.put("head_img", "");
		m.put("can_delete", mine || viewer == feed.author ? 1L : 0L);
		m.put("comment_type", (Long) c.get("reply_to") == feed.id ? 0L : 1L);
		m.put("comment_ownerId", writer);
		m.put("is_comment_owner", mine ? 1L : 0L);
		return m;
	}

	/** The comments after current_comment_id (0: all) that the caller may see, oldest first. */
	private Map<String, Object> list(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		long current = number(call, "current_comment_id");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : feed.comments) {
			if ((Long) c.get("comment_id") > current && visible(feed, c, viewer(call))) {
				out.add(commentJson(feed, c, viewer(call)));
			}
		}
		return Collections.singletonMap("list", out);
	}

	private Map<String, Object> post(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		String content = call.get("comment_content").trim();
		if (content.isEmpty()) {
			throw new ApiServer.Fail(ApiServer.BAD_PARAM, "评论内容不能为空");
		}
		long replyTo = number(call, "replyToCommentOrFeedId");
		if (replyTo != feed.id) {
			comment(feed, replyTo);
		}
		return commentJson(feed, addComment(feed, call.session.account, content, number(call, "privacy"), replyTo), call.session.account);
	}

	private Map<String, Object> remove(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		Map<String, Object> c = comment(feed, number(call, "comment_id"));
		if (call.session.account.id != (Long) c.get("user_id") && call.session.account != feed.author) {
			throw new ApiServer.Fail(NOT_ALLOWED, "只有评论者或楼主才能删除评论");
		}
		feed.comments.remove(c);
		return Collections.emptyMap();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> likeComment(ApiServer.Call call, boolean add) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		Set<Long> likers = (Set<Long>) comment(feed, number(call, "comment_id")).get("likers");
		if (add) {
			likers.add(call.session.account.id);
		} else {
			likers.remove(call.session.account.id);
		}
		return Collections.singletonMap("like_count", (long) likers.size());
	}

	private Map<String, Object> likeFeed(ApiServer.Call call, boolean add) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		ApiServer.Account me = call.session.account;
		if (add && feed.likers.add(me.id)) {
			api.notice(feed, me, 1);
			api.traces(me.id).add(feed.id);
		} else if (!add) {
			feed.likers.remove(me.id);
		}
		return Collections.singletonMap("like_count", (long) feed.likers.size());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> report(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		Map<String, Object> c = comment(feed, number(call, "comment_id"));
		((Set<Long>) c.get("reporters")).add(call.session.account.id);
		commentReports.add(new long[] { feed.id, (Long) c.get("comment_id"), call.session.account.id });
		return Collections.emptyMap();
	}

	/** Removes the feed and its news. */
	private Map<String, Object> removeFeed(ApiServer.Call call) throws ApiServer.Fail {
		ApiServer.Feed feed = feed(call);
		if (call.session.account != feed.author) {
			throw new ApiServer.Fail(NOT_ALLOWED, "只有楼主才能删除动态");
		}
		api.feeds.remove(feed.id);
		api.notices.values().removeIf(n -> n.feed == feed);
		return Collections.emptyMap();
	}

	private Map<String, Object> accuse(ApiServer.Call call) throws ApiServer.Fail {
		accusations.add(new long[] { feed(call).id, call.session.account.id });
		feed(call).reporters.add(call.session.account.id);
		return Collections.emptyMap();
	}

	/** The comments of a feed as kept (see the class comment), oldest first. */
	public List<Map<String, Object>> comments(long feedId) {
		return api.feeds.get(feedId).comments;
	}
}
