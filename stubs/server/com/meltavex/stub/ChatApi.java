// Stand-in for the app's chat API calls (sessions, chat images, truth or dare games): part of ApiServer, data in memory.
package com.meltavex.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import javax.imageio.ImageIO;

/**
 * Sessions are TalkServer's (members and messages) with a name here, and the type, photo, nick_name
 * and picture that their opener recorded (else type 1 with none); reports are kept. A game
 * (type 1 truth, 2 dare) is started in a session with the starter's own answer, goes to the other
 * members as a game stanza, can be answered or refused by them within an hour of its start, and
 * the answer goes back to the starter as a stanza. A user lists a session's games that are waiting
 * (within the hour) or answered and not read more than 3 minutes ago.
 */
public class ChatApi {
	static final long SEND_WINDOW = 60 * 60 * 1000, READ_WINDOW = 3 * 60 * 1000;
	static final int GAME_GONE = 20, NOT_MEMBER = 21;
	/** Game states; the game stanza gives them as 0, 1 and 2. */
	static final int WAITING = 0, ANSWERED = 1, REFUSED = 2;

	static class Game {
		final String id, sid, question;
		final long owner, sendTime;
		final int type;
		final String fromAnswer;
		volatile String replyAnswer = "";
		volatile int state = WAITING;
		volatile long replyTime;
		/** When each user read the answers. */
		final Map<Long, Long> readTimes = new ConcurrentHashMap<>();

		Game(String id, String sid, int type, long owner, String question, String fromAnswer, long sendTime) {
			this.id = id;
			this.sid = sid;
			this.type = type;
			this.owner = owner;
			this.question = question;
			this.fromAnswer = fromAnswer;
			this.sendTime = sendTime;
		}
	}

	private final ApiServer api;
	public final Map<String, String> names = new ConcurrentHashMap<>();
	/** Sessions' {type, photo, nick_name, feedUrl} by session id, as recorded where they were opened. */
	public final Map<String, Object[]> kinds = new ConcurrentHashMap<>();
	/** Reports as session id and reporting user id. */
	public final List<String[]> reports = new CopyOnWriteArrayList<>();
	final Map<String, Game> games = new ConcurrentHashMap<>();
	/** Held by a test, the session list is answered once it is let go, as over a slow network. */
	public final ReentrantLock sessionListHeld = new ReentrantLock();
	/** The server's clock; a test may move it. */
	public volatile long clockOffset;
	private final AtomicLong nextId = new AtomicLong(1);

	ChatApi(ApiServer api) {
		this.api = api;
		api.on("/session/list", ApiServer.USER_KEY, this::sessions);
		api.on("/session/name/update", ApiServer.USER_KEY, this::rename);
		api.on("/session/report", ApiServer.USER_KEY, this::report);
		api.on("/chat/image/upload", ApiServer.USER_KEY, this::uploadImage);
		api.on("/game/questions", ApiServer.USER_KEY, this::questions);
		api.on("/game/truth/send", ApiServer.USER_KEY, call -> start(call, 1, call.get("answer")));
		api.on("/game/dare/send", ApiServer.USER_KEY, call -> start(call, 2, image(call)));
		api.on("/game/truth/reply", ApiServer.USER_KEY, call -> reply(call, call.get("answer")));
		api.on("/game/dare/reply", ApiServer.USER_KEY, call -> reply(call, image(call)));
		api.on("/game/read", ApiServer.USER_KEY, this::read);
		api.on("/game/refuse", ApiServer.USER_KEY, this::refuse);
		api.on("/game/list", ApiServer.USER_KEY, this::list);
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private Set<Long> members(ApiServer.Call call) throws ApiServer.Fail {
		Set<Long> members = api.talk().members.get(call.get("session_id"));
		if (members == null || !members.contains(call.session.account.id)) {
			throw new ApiServer.Fail(NOT_MEMBER, "会话不存在");
		}
		return members;
	}

	private Map<String, Object> sessions(ApiServer.Call call) {
		sessionListHeld.lock();
		sessionListHeld.unlock();
		List<Object> out = new ArrayList<>();
		for (Map.Entry<String, Set<Long>> e : api.talk().members.entrySet()) {
			if (e.getValue().contains(call.session.account.id)) {
				List<?> msgs = api.talk().messages.getOrDefault(e.getKey(), Collections.emptyList());
				Map<String, Object> s = new LinkedHashMap<>();
				s.put("session_id", e.getKey());
				s.put("session_name", names.getOrDefault(e.getKey(), ""));
				Object[] kind = kinds.getOrDefault(e.getKey(), new Object[] { 1L, "", "", "" });
				s.put("photo", kind[1]);
				s.put("nick_name", kind[2]);
				s.put("type", kind[0]);
				s.put("feedUrl", kind[3]);
				s.put("message_key", (long) msgs.size());
				out.add(s);
			}
		}
		return Collections.singletonMap("sessions", out);
	}

	private Map<String, Object> rename(ApiServer.Call call) throws ApiServer.Fail {
		members(call);
		names.put(call.get("session_id"), call.get("session_name"));
		return Collections.emptyMap();
	}

	private Map<String, Object> report(ApiServer.Call call) throws ApiServer.Fail {
		members(call);
		reports.add(new String[] { call.get("session_id"), String.valueOf(call.session.account.id) });
		return Collections.emptyMap();
	}

	/** Keeps img_data under /file/ and returns its URL. */
	private String image(ApiServer.Call call) throws ApiServer.Fail {
		byte[] data = call.files.get("img_data");
		if (data == null) {
			throw new ApiServer.Fail(ApiServer.BAD_PARAM, "缺少参数img_data");
		}
		String name = "chat_" + nextId.getAndIncrement() + ".jpg";
		api.files.put(name, data);
		return "http://127.0.0.1:" + api.port() + "/file/" + name;
	}

	private Map<String, Object> uploadImage(ApiServer.Call call) throws ApiServer.Fail {
		String url = image(call);
		BufferedImage img = null;
		try {
			img = ImageIO.read(new ByteArrayInputStream(call.files.get("img_data")));
		} catch (IOException e) {
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("img_tiny", url);
		reply.put("img_large", url);
		reply.put("img_large_width", img == null ? 0L : (long) img.getWidth());
		reply.put("img_large_height", img == null ? 0L : (long) img.getHeight());
		return reply;
	}

	/** Four questions of levels 1 to 4 per type; the session's level grows with its messages (one per 10). */
	private Map<String, Object> questions(ApiServer.Call call) throws ApiServer.Fail {
		members(call);
		String type = call.get("type");
		List<Object> out = new ArrayList<>();
		for (long level = 1; level <= 4; level++) {
			out.add(Map.of("content", ("1".equals(type) ? "真心话题目" : "大冒险任务") + level, "level", level));
		}
		int msgs = api.talk().messages.getOrDefault(call.get("session_id"), Collections.emptyList()).size();
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("session_level", (long) Math.min(4, 1 + msgs / 10));
		reply.put("questions", out);
		return reply;
	}

	private Map<String, Object> start(ApiServer.Call call, int type, String answer) throws ApiServer.Fail {
		members(call);
		startGame(call.get("session_id"), call.session.account.id, type, call.get("question"), answer);
		return Collections.singletonMap(ApiServer.MSG, "游戏已发出");
	}

	/** Starts a game as user owner would through the send paths; returns its id. */
	public String startGame(String sid, long owner, int type, String question, String answer) {
		Game game = new Game(String.valueOf(nextId.getAndIncrement()), sid, type, owner, question, answer, now());
		games.put(game.id, game);
		for (long member : api.talk().members.get(sid)) {
			if (member != owner) {
				api.talk().sendGame(member, stanza(game, member));
			}
		}
		return game.id;
	}

	/** The game the caller may still answer or refuse: not theirs, in their session, waiting, within the hour. */
	private Game open(ApiServer.Call call) throws ApiServer.Fail {
		Game game = games.get(call.get("game_id"));
		long me = call.session.account.id;
		if (game == null || game.owner == me || !api.talk().members.get(game.sid).contains(me)
				|| game.state != WAITING || now() - game.sendTime >= SEND_WINDOW) {
			throw new ApiServer.Fail(GAME_GONE, "游戏已结束");
		}
		return game;
	}

	private Map<String, Object> reply(ApiServer.Call call, String answer) throws ApiServer.Fail {
		Game game = open(call);
		game.replyAnswer = answer;
		game.replyTime = now();
		game.state = ANSWERED;
		game.readTimes.put(call.session.account.id, now());
		api.talk().sendGame(game.owner, stanza(game, game.owner));
		return Collections.emptyMap();
	}

	private Map<String, Object> refuse(ApiServer.Call call) throws ApiServer.Fail {
		Game game = open(call);
		game.state = REFUSED;
		api.talk().sendGame(game.owner, stanza(game, game.owner));
		return Collections.emptyMap();
	}

	private Map<String, Object> read(ApiServer.Call call) throws ApiServer.Fail {
		Game game = games.get(call.get("game_id"));
		if (game == null || game.state != ANSWERED) {
			throw new ApiServer.Fail(GAME_GONE, "还没有可以查看的答案");
		}
		game.readTimes.putIfAbsent(call.session.account.id, now());
		return Collections.emptyMap();
	}

	/** The session's games as the caller sees them; status 1 waiting, 2 answered. */
	private Map<String, Object> list(ApiServer.Call call) throws ApiServer.Fail {
		members(call);
		long me = call.session.account.id;
		List<Object> out = new ArrayList<>();
		for (Game g : games.values()) {
			Long read = g.readTimes.get(me);
			boolean shown = g.state == WAITING ? now() - g.sendTime < SEND_WINDOW
					: g.state == ANSWERED && (read == null || now() - read < READ_WINDOW);
			if (g.sid.equals(call.get("session_id")) && shown) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("session_id", g.sid);
				m.put("game_id", g.id);
				m.put("isGameOwner", g.owner == me);
				m.put("status", g.state == WAITING ? 1L : 2L);
				m.put("question", g.question);
				m.put("type", (long) g.type);
				m.put("fromAnswer", g.fromAnswer);
				m.put("replyAnswer", g.replyAnswer);
				m.put("sendTime", g.sendTime);
				m.put("replyTime", g.replyTime);
				out.add(m);
			}
		}
		return Collections.singletonMap("games", out);
	}

	/** The game stanza's game element as viewer gets it. */
	static String stanza(Game g, long viewer) {
		String a = g.type == 1 ? "<font>%s</font>" : "<img headSrc=\"%1$s\" originalSrc=\"%1$s\"/>";
		return "<game gameId=\"" + g.id + "\" sid=\"" + TalkServer.esc(g.sid) + "\" type=\"" + g.type + "\" gameOwner=\""
				+ (g.owner == viewer ? 1 : 0) + "\" status=\"" + g.state + "\" sendTime=\"" + g.sendTime + "\" replyTime=\""
				+ g.replyTime + "\" playState=\"" + (g.state == WAITING ? 1 : 2) + "\"><gameBody><question><font>"
				+ TalkServer.esc(g.question) + "</font></question><sendAnswer>" + String.format(a, TalkServer.esc(g.fromAnswer))
				+ "</sendAnswer><replyAnswer>" + (g.replyAnswer.isEmpty() ? "" : String.format(a, TalkServer.esc(g.replyAnswer)))
				+ "</replyAnswer><content><font>" + (g.state == WAITING ? "有一个游戏等待你回答"
				: g.state == ANSWERED ? "对方回答了游戏" : "对方拒绝了游戏") + "</font></content></gameBody></game>";
	}
}
