// Stand-in for the app's invitation, paper plane and Renren friend API calls: part of ApiServer, data in memory.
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
 * Invitation topics; SMS invitations and shares (kept, as the SMS would go out); Renren friends of
 * Renren accounts, which the user of the bound account can list and invite. A paper plane is
 * caught by every other user (at most CATCHERS): each gets a session with the thrower holding the
 * plane, of type 3 with the plane's picture; the reply counts the catchers, the women and the men
 * among them (by gender, 1 man, 2 woman, unknown counted in neither).
 */
public class InviteApi {
	static final int CATCHERS = 10;

	public final List<String> topics = new CopyOnWriteArrayList<>(List.of("你猜我是谁？", "好久不见，最近还好吗？",
			"有件事一直想对你说", "你还记得我们第一次见面吗？", "我一直在关注你"));
	/** Sent invitations as {kind, sender's phone, name signed, numbers, feed id}: kind "sms" or "feed". */
	public final List<String[]> smsInvites = new CopyOnWriteArrayList<>();
	/** Renren friends by Renren id: each {renren_id, name, head url, university}. */
	public final Map<Long, List<Object[]>> renrenFriends = new ConcurrentHashMap<>();
	/** Invited Renren friends as {inviter's user id, invited Renren id}. */
	public final List<long[]> renrenInvites = new CopyOnWriteArrayList<>();
	public final Map<Long, Integer> genders = new ConcurrentHashMap<>();
	/** Sessions opened by caught planes. */
	public final List<String> planeSessions = new CopyOnWriteArrayList<>();
	private final ApiServer api;
	private final AtomicLong nextPlane = new AtomicLong(1);

	InviteApi(ApiServer api) {
		this.api = api;
		api.on("/invite/topics", ApiServer.USER_KEY, this::topics);
		api.on("/invite/anonymSMS", ApiServer.USER_KEY, call -> sms(call, "sms", call.get("invited_name"), ""));
		api.on("/invite/feedshare", ApiServer.USER_KEY, call -> sms(call, "feed", call.params.getOrDefault("invited_name", ""), call.get("feed_id")));
		api.on("/invite/getRRFriendList", ApiServer.USER_KEY, this::renrenFriends);
		api.on("/invite/inviteRRFriend", ApiServer.USER_KEY, this::inviteRenren);
		api.on("/paperplane/send", ApiServer.USER_KEY, this::paperPlane);
	}

	/** The first count topics. */
	private Map<String, Object> topics(ApiServer.Call call) throws ApiServer.Fail {
		call.get("invited_name");
		List<Object> out = new ArrayList<>();
		for (String t : topics.subList(0, Math.min(Integer.parseInt(call.get("count")), topics.size()))) {
			out.add(Collections.singletonMap("content", t));
		}
		return Collections.singletonMap("topics", out);
	}

	private Map<String, Object> sms(ApiServer.Call call, String kind, String name, String feedId) throws ApiServer.Fail {
		String phones = call.get("invited_phone");
		for (String phone : phones.split(",")) {
			if (!phone.matches("1\\d{10}")) {
				throw new ApiServer.Fail(ApiServer.BAD_PARAM, "不是手机号码: " + phone);
			}
		}
		smsInvites.add(new String[] { kind, call.session.account.phone, name, phones, feedId });
		return Collections.emptyMap();
	}

	private Map<String, Object> renrenFriends(ApiServer.Call call) throws ApiServer.Fail {
		long renrenId = call.session.account.renrenId;
		if (renrenId == 0) {
			throw new ApiServer.Fail(ApiServer.NOT_BOUND, "未绑定人人");
		}
		List<Object> out = new ArrayList<>();
		for (Object[] f : renrenFriends.getOrDefault(renrenId, Collections.emptyList())) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("renren_id", f[0]);
			m.put("renren_name", f[1]);
			m.put("renren_headurl", f[2]);
			m.put("renren_university", f[3]);
			out.add(m);
		}
		return Collections.singletonMap("list", out);
	}

	private Map<String, Object> inviteRenren(ApiServer.Call call) throws ApiServer.Fail {
		long to = Long.parseLong(call.get("toId"));
		boolean friend = false;
		for (Object[] f : renrenFriends.getOrDefault(call.session.account.renrenId, Collections.emptyList())) {
			friend |= ((Long) f[0]) == to;
		}
		if (!friend) {
			throw new ApiServer.Fail(ApiServer.NOT_BOUND, "不是已绑定人人帐号的好友");
		}
		renrenInvites.add(new long[] { call.session.account.id, to });
		return Collections.emptyMap();
	}

	private Map<String, Object> paperPlane(ApiServer.Call call) throws ApiServer.Fail {
		if (!call.files.containsKey("img_data")) {
			throw new ApiServer.Fail(ApiServer.BAD_PARAM, "缺少参数img_data");
		}
		long from = call.session.account.id;
		String name = "plane_" + nextPlane.getAndIncrement() + ".jpg";
		api.files.put(name, call.files.get("img_data"));
		String picture = "http://127.0.0.1:" + api.port() + "/file/" + name, url = TalkServer.esc(picture);
		String text = call.params.getOrDefault("content", "");
		long count = 0, women = 0, men = 0;
		for (ApiServer.Account a : api.accounts.values()) {
			if (a.id != from && count < CATCHERS) {
				count++;
				women += genders.getOrDefault(a.id, 0) == 2 ? 1 : 0;
				men += genders.getOrDefault(a.id, 0) == 1 ? 1 : 0;
				String sid = api.talk().createSession(from, a.id);
				planeSessions.add(sid);
				api.chat().kinds.put(sid, new Object[] { 3L, "", "", picture });
				api.talk().post(from, sid, "<richbody localId=\"" + name + "\" type=\"dialog\"><img headSrc=\"" + url
						+ "\" originalSrc=\"" + url + "\" width=\"720\" height=\"720\"/>"
						+ (text.isEmpty() ? "" : "<font>" + TalkServer.esc(text) + "</font>") + "</richbody>");
			}
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("total_count", count);
		reply.put("female_count", women);
		reply.put("male_count", men);
		return reply;
	}
}
