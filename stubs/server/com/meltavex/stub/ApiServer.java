// Stand-in for the app's API server: answers ServiceProvider's calls on a loopback port, data in memory.
package com.meltavex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every reply is JSON with CODE 0 on success, or another code and MSG on error. Each path is
 * registered with the secret that signs it (see DEFAULT_KEY, USER_KEY, EITHER_KEY); a request
 * whose sig does not match is refused, and one for a path not served gets HTTP 404.
 */
public class ApiServer {
	/** Reply keys for the result code and error message; the app reads them as ServiceError.codeKey / msgKey. */
	static final String CODE = "code", MSG = "msg";
	/** Error codes. The app gives 2, 4 and 51 their own meaning, so these avoid them. */
	static final int BAD_PARAM = 1, BAD_SIG = 3, NO_SESSION = 5, WRONG_LOGIN = 10, PHONE_TAKEN = 11,
			WRONG_CODE = 12, NO_ACCOUNT = 13, NO_PATH = 404;
	/** The messages of WRONG_LOGIN and WRONG_CODE, which the app shows as they come. */
	public static final String WRONG_LOGIN_MSG = "手机号码或密码错误", WRONG_CODE_MSG = "验证码错误";
	/** The app's own meaning of 2 on unbinding: no such account is bound. */
	static final int NOT_BOUND = 2;
	/** Signing secret of a path: the default one; the signed-in user's (a valid session_key is
	 * required); or the user's when a valid session_key is sent and the default one otherwise. */
	static final int DEFAULT_KEY = 0, USER_KEY = 1, EITHER_KEY = 2;
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(;\\s*filename=)?");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern CONTACT = Pattern.compile("\\{\"name\":\"((?:[^\"\\\\]|\\\\.)*)\",\"phone\":\"([^\"]*)\"\\}");

	interface Handler {
		/** Returns the reply fields besides the code. */
		Map<String, Object> handle(Call call) throws Fail;
	}

	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Account {
		final long id;
		final String phone;
		String pwd;
		long renrenId;
		double sinaId;
		/** The address book last uploaded (numbers to names) and how many uploads there were. */
		volatile Map<String, String> addressBook = Collections.emptyMap();
		volatile int addressBookUploads;

		Account(long id, String phone, String pwd) {
			this.id = id;
			this.phone = phone;
			this.pwd = pwd;
		}
	}

	/** A post. Its id is also its inbox id, so newer feeds have larger ones. */
	static class Feed {
		final long time = System.currentTimeMillis();
		final Account author;
		long id;
		int type, backImgSystem, voiceLength;
		String content, image, voice, place = "";
		double latitude, longitude;
		/** Who liked it, and its comments: the like and comment paths fill these. */
		final Set<Long> likers = ConcurrentHashMap.newKeySet();
		final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
		/** Who reported it: it is no longer listed to them. */
		final Set<Long> reporters = ConcurrentHashMap.newKeySet();

		Feed(Account author) {
			this.author = author;
		}

		long score() {
			return likers.size() + comments.size();
		}
	}

	/** A like (kind 1) or comment (kind 2) by another user on a feed, news for its author. */
	static class Notice {
		final long time = System.currentTimeMillis();
		final Feed feed;
		final int kind;

		Notice(Feed feed, int kind) {
			this.feed = feed;
			this.kind = kind;
		}
	}

	static class Session {
		final Account account;
		final String key, secret;

		Session(Account account, String key, String secret) {
			this.account = account;
			this.key = key;
			this.secret = secret;
		}
	}

	/** One request: form fields, uploaded files (multipart only) and the caller's session, if any. */
	static class Call {
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		Session session;

		String get(String key) throws Fail {
			String v = params.get(key);
			if (v == null || v.isEmpty()) {
				throw new Fail(BAD_PARAM, "缺少参数" + key);
			}
			return v;
		}
	}

	private final HttpServer http;
	private final String version, defaultSecret;
	private final Map<String, Integer> keyModes = new HashMap<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	/** Accounts by phone number (decoded from the Base64 form that Methods.encodePhoneNumber sends). */
	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
	private final AtomicLong nextUserId = new AtomicLong(100001);
	private TalkServer talk;
	private final ChatApi chat;
	private final InviteApi invite;
	private final CircleApi circle;
	private final PublishApi publish;
	private final FeedDetailApi feedDetail;
	/** The feeds by id, and the files posted with them by name (served under /file/). */
	final NavigableMap<Long, Feed> feeds = new ConcurrentSkipListMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicLong nextFeedId = new AtomicLong(1);
	/** The news, by notify id: the like and comment paths add to it through notice. */
	final NavigableMap<Long, Notice> notices = new ConcurrentSkipListMap<>();
	private final AtomicLong nextNotifyId = new AtomicLong(1);
	/** Feedback sent (content, contact, user id or 0), crash reports uploaded, the feeds each user left a trace on. */
	private final List<String[]> feedback = Collections.synchronizedList(new ArrayList<>());
	private final List<String> crashLogs = Collections.synchronizedList(new ArrayList<>());
	private final Map<Long, Set<Long>> traces = new ConcurrentHashMap<>();
	/** The help pages' questions and answers, served as HTML under /help/. */
	final Map<String, String> faq = new LinkedHashMap<>(Map.of("怎样修改密码？",
			"设置里点修改密码。", "谁能看到我发布的动态？", "所有人都能看到，但不会显示你的名字。"));

	/** Listens on 127.0.0.1:port (0 = any free port); version is the newest app version offered. */
	public static ApiServer start(int port, String version, String defaultSecret) throws IOException {
		ApiServer server = new ApiServer(port, version, defaultSecret);
		server.http.start();
		server.talk = TalkServer.start(server, 0);
		return server;
	}

	private ApiServer(int port, String version, String defaultSecret) throws IOException {
		this.version = version;
		this.defaultSecret = defaultSecret;
		// The offered package is placed in files under its /file/ name before any request arrives,
		// so the url that checkUpdate replies resolves from the first call.
		files.put("app-" + version + ".apk", apk(version));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		on("/login", DEFAULT_KEY, this::login);
		on("/getVerifyCode", DEFAULT_KEY, this::getVerifyCode);
		on("/register", DEFAULT_KEY, this::register);
		on("/resetPassword", DEFAULT_KEY, this::resetPassword);
		on("/system/checkupdate", DEFAULT_KEY, this::checkUpdate);
		on("/logout", USER_KEY, this::logout);
		on("/feed/post", USER_KEY, this::postFeed);
		on("/feed/list", USER_KEY, this::feedList);
		on("/feed/friends", USER_KEY, this::friendFeeds);
		on("/feed/hot", EITHER_KEY, this::hotFeeds);
		on("/notify/list", USER_KEY, this::notifyList);
		on("/search/search", EITHER_KEY, this::search);
		on("/search/getHotTopics", EITHER_KEY, this::hotTopics);
		http.createContext("/file/", this::file);
		on("/bindingRR", USER_KEY, this::bindRenren);
		on("/unbindingRR", USER_KEY, call -> unbind(call, true));
		on("/weibo/token", USER_KEY, this::bindWeibo);
		on("/weibo/unbind", USER_KEY, call -> unbind(call, false));
		on("/addressbook/post", USER_KEY, this::postAddressBook);
		on("/share/anonyShareToRenRen", USER_KEY, this::shareImage);
		on("/feedback", EITHER_KEY, this::feedback);
		on("/trace/remove/all", USER_KEY, this::removeTraces);
		on("/system/crashlog", EITHER_KEY, this::crashLog);
		chat = new ChatApi(this);
		invite = new InviteApi(this);
		circle = new CircleApi(this);
		publish = new PublishApi(this);
		feedDetail = new FeedDetailApi(this);
		http.createContext("/help/", this::help);
	}

	void on(String path, int keyMode, Handler handler) {
		keyModes.put(path, keyMode);
		handlers.put(path, handler);
	}

	public void stop() {
		http.stop(0);
		talk.stop();
	}

	/** Places and post topics. */
	/** One feed's comments, likes, removals and reports. */
	public FeedDetailApi feedDetail() {
		return feedDetail;
	}

	public PublishApi publish() {
		return publish;
	}

	/** Circles, their members and each user's history. */
	public CircleApi circle() {
		return circle;
	}

	/** Invitations, paper planes and Renren friends. */
	public InviteApi invite() {
		return invite;
	}

	/** The chat sessions' names and reports and the games. */
	public ChatApi chat() {
		return chat;
	}

	/** The chat server started with this one, on any free port. */
	public TalkServer talk() {
		return talk;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last code sent to the phone (the number as given to /getVerifyCode), as the SMS would bring it; null if none. */
	public String verifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			reply.put(CODE, 0L);
			reply.putAll(dispatch(ex));
		} catch (Fail f) {
			reply.put(CODE, (long) f.code);
			reply.put(MSG, f.getMessage());
		} catch (RuntimeException e) {
			reply.put(CODE, 99L);
			reply.put(MSG, "服务器错误: " + e);
		}
		byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(reply.get(CODE).equals((long) NO_PATH) ? 404 : 200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Map<String, Object> dispatch(HttpExchange ex) throws IOException, Fail {
		String path = ex.getRequestURI().getPath();
		Handler handler = handlers.get(path);
		if (handler == null || !"POST".equals(ex.getRequestMethod())) {
			throw new Fail(NO_PATH, "没有这个接口: " + ex.getRequestMethod() + " " + path);
		}
		Call call = parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		int mode = keyModes.get(path);
		String sessionKey = call.params.getOrDefault("session_key", "");
		Session session = sessions.get(sessionKey);
		if (session == null && (mode == USER_KEY || mode == EITHER_KEY && !sessionKey.isEmpty())) {
			throw new Fail(NO_SESSION, "未登录或登录已过期");
		}
		if (mode != DEFAULT_KEY) {
			call.session = session;
		}
		String sig = call.params.get("sig");
		if (sig == null || !sig.equals(sign(call.params, session != null && mode != DEFAULT_KEY ? session.secret : defaultSecret))) {
			throw new Fail(BAD_SIG, "签名错误");
		}
		return handler.handle(call);
	}

	/** As the app signs: sorted "key=value" (value cut to 50 chars), concatenated, secret appended, MD5 hex. */
	static String sign(Map<String, String> params, String secret) {
		List<String> fields = new ArrayList<>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String v = e.getValue();
			if (!e.getKey().equals("sig")) {
				fields.add(e.getKey() + "=" + (v.length() > 50 ? v.substring(0, 50) : v));
			}
		}
		Collections.sort(fields);
		return md5(String.join("", fields) + secret);
	}

	static Call parse(String type, byte[] body) {
		Call call = new Call();
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher b = Pattern.compile("boundary=([^;\\s]+)").matcher(type);
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + (b.find() ? b.group(1) : "FlPm4LpSXsE")))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher m = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
				if (m.find()) {
					byte[] value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
							.getBytes(StandardCharsets.ISO_8859_1);
					if (m.group(2) != null) {
						call.files.put(m.group(1), value);
					} else {
						call.params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
					}
				}
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					call.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return call;
	}

	private Map<String, Object> login(Call call) throws Fail {
		Account account = accounts.get(decodePhone(call, "phone"));
		if (account == null || !account.pwd.equalsIgnoreCase(call.get("pwd"))) {
			throw new Fail(WRONG_LOGIN, WRONG_LOGIN_MSG);
		}
		return signIn(account);
	}

	/** Opens a session with fresh session and secret keys; the reply is what the app keeps after login. */
	private Map<String, Object> signIn(Account account) {
		Session session = new Session(account, token(), token());
		sessions.put(session.key, session);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("user_id", account.id);
		reply.put("renren_id", account.renrenId);
		reply.put("sina_id", account.sinaId);
		reply.put("secret_key", session.secret);
		reply.put("session_key", session.key);
		return reply;
	}

	private Map<String, Object> getVerifyCode(Call call) throws Fail {
		// No SMS goes out: the six-digit code, zero-padded (a draw of 42 becomes 000042), is only
		// stored, a new request for the same phone replacing the last, until a test reads it
		// through verifyCode.
		verifyCodes.put(call.get("phone"), String.format("%06d", RANDOM.nextInt(1000000)));
		return Collections.emptyMap();
	}

	/** Checks and uses up the code sent to the phone; a null code only checks that one was sent. */
	private void useVerifyCode(String phone, String code) throws Fail {
		if (code == null ? verifyCodes.remove(phone) == null : !verifyCodes.remove(phone, code)) {
			throw new Fail(WRONG_CODE, WRONG_CODE_MSG);
		}
	}

	/** The app sends no code here, so the phone must have been sent one (and a verify_code, if given, must match). */
	private Map<String, Object> register(Call call) throws Fail {
		String phone = decodePhone(call, "phone"), pwd = md5Param(call);
		if (accounts.containsKey(phone)) {
			throw new Fail(PHONE_TAKEN, "该手机号码已注册");
		}
		useVerifyCode(phone, call.params.get("verify_code"));
		Account account = new Account(nextUserId.getAndIncrement(), phone, pwd);
		accounts.put(phone, account);
		return signIn(account);
	}

	private Map<String, Object> resetPassword(Call call) throws Fail {
		String phone = decodePhone(call, "encryption_phone"), pwd = md5Param(call);
		Account account = accounts.get(phone);
		if (account == null) {
			throw new Fail(NO_ACCOUNT, "该手机号码还没有注册");
		}
		useVerifyCode(phone, call.get("verify_code"));
		account.pwd = pwd;
		return Collections.emptyMap();
	}

	private Map<String, Object> feedback(Call call) throws Fail {
		feedback.add(new String[] { call.get("content"), call.params.getOrDefault("contact", ""),
				String.valueOf(call.session == null ? 0 : call.session.account.id) });
		return Collections.emptyMap();
	}

	private Map<String, Object> removeTraces(Call call) {
		Set<Long> removed = traces.remove(call.session.account.id);
		return Collections.singletonMap("count", removed == null ? 0L : (long) removed.size());
	}

	private Map<String, Object> crashLog(Call call) throws Fail {
		crashLogs.add(call.get("content"));
		return Collections.emptyMap();
	}

	/** GET /help/faq: the questions and answers as a page. */
	private void help(HttpExchange ex) throws IOException {
		StringBuilder page = new StringBuilder("<html><head><title>常见问题</title></head><body>");
		for (Map.Entry<String, String> e : faq.entrySet()) {
			page.append("<h3>").append(e.getKey()).append("</h3><p>").append(e.getValue()).append("</p>");
		}
		boolean found = ex.getRequestURI().getPath().equals("/help/faq");
		byte[] out = (found ? page + "</body></html>" : "页面不存在").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(found ? 200 : 404, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** True while the session key is signed in. */
	public boolean hasSession(String sessionKey) {
		return sessions.containsKey(sessionKey);
	}

	/** The feedback received, each as content, contact and the sender's user id (0 when signed out). */
	public List<String[]> feedback() {
		return feedback;
	}

	/** The crash reports uploaded, one entry per upload. */
	public List<String> crashLogs() {
		return crashLogs;
	}

	/** The feeds the user left a trace on (commented or liked); the feed paths add to it. */
	public Set<Long> traces(long userId) {
		return traces.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
	}

	/** Binds the Renren account to the caller's; circles are those its Renren profile joins (none known here). */
	private Map<String, Object> bindRenren(Call call) throws Fail {
		// The Renren token must be present but is never checked with Renren, so any non-empty
		// value binds the renren_id sent.
		call.get("token");
		call.session.account.renrenId = (long) number(call, "renren_id");
		return Collections.singletonMap("circles", Collections.emptyList());
	}

	/** A shot of a feed, posted to the sharer's bound Renren account: kept as /file/share_<feed>.jpg. */
	private Map<String, Object> shareImage(Call call) throws Fail {
		long feedId = (long) number(call, "feed_id");
		if (!feeds.containsKey(feedId) || !call.files.containsKey("img_data")) {
			throw new Fail(BAD_PARAM, "动态不存在或没有图片");
		}
		if (call.session.account.renrenId == 0) {
			throw new Fail(NOT_BOUND, "未绑定人人");
		}
		return Collections.singletonMap("url", keepFile(call, "img_data", "share_" + feedId + ".jpg"));
	}

	/** The shot shared for a feed, or null. */
	public byte[] sharedImage(long feedId) {
		return files.get("share_" + feedId + ".jpg");
	}

	private Map<String, Object> bindWeibo(Call call) throws Fail {
		// As with Renren, the token only has to be non-empty; wid is stored as sent, with no call
		// to Weibo.
		call.get("token");
		call.session.account.sinaId = number(call, "wid");
		return Collections.emptyMap();
	}

	private Map<String, Object> unbind(Call call, boolean renren) throws Fail {
		Account account = call.session.account;
		if (renren ? account.renrenId == 0 : account.sinaId == 0) {
			throw new Fail(NOT_BOUND, "没有绑定这个帐号");
		}
		if (renren) {
			account.renrenId = 0;
		} else {
			account.sinaId = 0;
		}
		return Collections.emptyMap();
	}

	private static double number(Call call, String key) throws Fail {
		try {
			return Double.parseDouble(call.get(key));
		} catch (NumberFormatException e) {
			throw new Fail(BAD_PARAM, key + "不是数字");
		}
	}

	/** contacts: a JSON array of {"name":..,"phone":..}, the numbers in Base64 as at login; replaces the caller's book. */
	private Map<String, Object> postAddressBook(Call call) throws Fail {
		Map<String, String> book = new LinkedHashMap<>();
		Matcher m = CONTACT.matcher(call.get("contacts"));
		while (m.find()) {
			book.put(new String(Base64.getDecoder().decode(m.group(2)), StandardCharsets.UTF_8), unescape(m.group(1)));
		}
		call.session.account.addressBook = book;
		call.session.account.addressBookUploads++;
		return Collections.singletonMap("count", (long) book.size());
	}

	/** Undoes JSON string escapes. */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if ("btnfr".indexOf(c) >= 0) {
					c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The Renren id bound to the account of this phone number (0 when none). */
	public long renrenId(String phone) {
		// Test-only read: a phone with no account gives null from accounts, so this throws
		// NullPointerException, as do sinaId, addressBook and addressBookUploads.
		return accounts.get(phone).renrenId;
	}

	/** The Weibo id bound to the account of this phone number (0 when none). */
	public double sinaId(String phone) {
		return accounts.get(phone).sinaId;
	}

	/** The address book the account of this phone number uploaded last: numbers to names. */
	public Map<String, String> addressBook(String phone) {
		return accounts.get(phone).addressBook;
	}

	/** How many times that account uploaded its address book. */
	public int addressBookUploads(String phone) {
		return accounts.get(phone).addressBookUploads;
	}

	/** Form fields, or multipart with the image (back_img_user) and the voice (content_voice) as
	 * files. Replies the new feed as the lists show it, its voice URL included. */
	private Map<String, Object> postFeed(Call call) throws Fail {
		Feed feed = new Feed(call.session.account);
		feed.type = (int) number(call, "feed_type");
		if (feed.type != 1 && feed.type != 2) {
			throw new Fail(BAD_PARAM, "feed_type只能是1(语音)或2");
		}
		if (feed.type == 1 && !call.files.containsKey("content_voice")) {
			throw new Fail(BAD_PARAM, "缺少参数content_voice");
		}
		feed.content = call.params.getOrDefault("content", "");
		feed.backImgSystem = (int) number(call, "back_img_system");
		feed.latitude = number(call, "latitude");
		feed.longitude = number(call, "longitude");
		feed.voiceLength = feed.type == 1 ? (int) number(call, "voice_length") : 0;
		feed.id = nextFeedId.getAndIncrement();
		feed.image = keepFile(call, "back_img_user", feed.id + ".jpg");
		feed.voice = keepFile(call, "content_voice", feed.id + ".mp3");
		feed.place = publish.placeName(feed.latitude, feed.longitude);
		feeds.put(feed.id, feed);
		return feedJson(feed, call.session.account, feed.id);
	}

	/** The feeds posted, oldest first, each as the lists send it to a signed-out viewer. */
	public List<Map<String, Object>> feeds() {
		// Built for tests with a null viewer, so every row has from 陌生人 and is_like 0, whoever
		// posted or liked it.
		List<Map<String, Object>> list = new ArrayList<>();
		for (Feed feed : feeds.values()) {
			list.add(feedJson(feed, null, feed.id));
		}
		return list;
	}

	/** Keeps an uploaded part as /file/name and returns its URL; "" when the part was not sent. */
	private String keepFile(Call call, String part, String name) {
		byte[] data = call.files.get(part);
		if (data == null) {
			return "";
		}
		files.put(name, data);
		return "http://127.0.0.1:" + port() + "/file/" + name;
	}

	/** GET /file/name: a file posted with a feed. */
	private void file(HttpExchange ex) throws IOException {
		byte[] data = files.get(ex.getRequestURI().getPath().substring("/file/".length()));
		ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
		if (data != null) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}

	/** All feeds, and on a refresh the rows computed for the caller on top: type 4 with left_friend,
	 * how many of the numbers uploaded have no account, to invite them; type 5 while no address
	 * book is uploaded, to upload one. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> feedList(Call call) throws Fail {
		Map<String, Object> reply = feedPage(call, feed -> true);
		if (number(call, "isforward") != 1) {
			return reply;
		}
		Account me = call.session.account;
		List<Object> list = (List<Object>) reply.get("list");
		long left = me.addressBook.keySet().stream().filter(phone -> !accounts.containsKey(phone)).count();
		if (left > 0) {
			list.add(0, prompt(me, 4, "位通讯录好友还没有加入，快邀请他们吧", left));
		}
		if (me.addressBookUploads == 0) {
			list.add(0, prompt(me, 5, "上传通讯录，看看哪些好友也在这里", 0));
		}
		return reply;
	}

	/** A row of the given type with one paragraph; its ids are negative, so no feed has them, and
	 * its inbox id keeps it above every feed. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> prompt(Account me, int type, String text, long leftFriend) {
		Feed row = new Feed(me);
		row.type = type;
		row.id = -type;
		row.content = text;
		row.image = "";
		Map<String, Object> m = feedJson(row, me, Long.MAX_VALUE - type);
		((Map<String, Object>) ((List<?>) m.get("content")).get(0)).put("left_friend", leftFriend);
		return m;
	}

	/** Friends know each other's number: one has the other in the address book last uploaded. */
	static boolean isFriend(Account a, Account b) {
		return a != b && (a.addressBook.containsKey(b.phone) || b.addressBook.containsKey(a.phone));
	}

	/** Friends' feeds; feed_type 0 means every type. */
	private Map<String, Object> friendFeeds(Call call) throws Fail {
		Account me = call.session.account;
		int type = (int) number(call, "feed_type");
		return feedPage(call, feed -> isFriend(me, feed.author) && (type == 0 || feed.type == type));
	}

	/** The shown feeds newest first, count at a time, paged by inbox id: isforward 1 gives those
	 * newer than current_inbox_id, isforward 0 those older. A refresh from 0, or one with more than
	 * a page of newer feeds, gives the newest page with is_delete_localcache 1, so the app drops
	 * what it holds. has_more: older shown feeds remain. */
	Map<String, Object> feedPage(Call call, Predicate<Feed> shown) throws Fail {
		shown = shown.and(feed -> !feed.reporters.contains(call.session.account.id));
		long current = (long) number(call, "current_inbox_id");
		boolean forward = number(call, "isforward") == 1;
		int count = (int) number(call, "count");
		NavigableMap<Long, Feed> range = forward ? feeds.tailMap(current, false) : feeds.headMap(current, false);
		List<Feed> list = new ArrayList<>();
		for (Feed feed : range.descendingMap().values()) {
			if (shown.test(feed)) {
				list.add(feed);
			}
		}
		boolean reset = forward && (current == 0 || list.size() > count);
		List<Feed> page = list.subList(0, Math.min(count, list.size()));
		long floor = page.isEmpty() ? (forward ? current + 1 : current) : page.get(page.size() - 1).id;
		boolean more = false;
		for (Feed feed : feeds.headMap(floor, false).values()) {
			more |= shown.test(feed);
		}
		List<Object> out = new ArrayList<>();
		for (Feed feed : page) {
			out.add(feedJson(feed, call.session.account, feed.id));
		}
		return listReply(out, reset, more);
	}

	/** The feeds by likes plus comments, then newest first. The inbox id sent is the place in that
	 * order (score * 10^9 + id), so the app keeps the order and pages with it: isforward 0 gives the
	 * ones after current_inbox_id; a refresh always gives the top page, with is_delete_localcache 1. */
	private Map<String, Object> hotFeeds(Call call) throws Fail {
		long current = (long) number(call, "current_inbox_id");
		boolean forward = number(call, "isforward") == 1;
		int count = (int) number(call, "count");
		NavigableMap<Long, Feed> ranked = new TreeMap<>();
		for (Feed feed : feeds.values()) {
			if (call.session == null || !feed.reporters.contains(call.session.account.id)) {
				ranked.put(feed.score() * 1000000000L + feed.id, feed);
			}
		}
		NavigableMap<Long, Feed> range = (forward ? ranked : ranked.headMap(current, false)).descendingMap();
		List<Object> out = new ArrayList<>();
		for (Map.Entry<Long, Feed> e : range.entrySet()) {
			if (out.size() < count) {
				out.add(feedJson(e.getValue(), call.session == null ? null : call.session.account, e.getKey()));
			}
		}
		return listReply(out, forward, range.size() > count);
	}

	/** Topics, each as title, keywords and description: addTopic fills it. */
	final List<String[]> topics = new CopyOnWriteArrayList<>();

	public void addTopic(String title, String keywords, String description) {
		topics.add(new String[] { title, keywords, description });
	}

	/** The feeds whose text holds the keyword, newest first. */
	private List<Feed> matching(String keyword) {
		List<Feed> found = new ArrayList<>();
		for (Feed feed : feeds.descendingMap().values()) {
			if (feed.content != null && feed.content.contains(keyword)) {
				found.add(feed);
			}
		}
		return found;
	}

	/** The limit topics whose keywords the most feeds hold, most first. */
	private Map<String, Object> hotTopics(Call call) throws Fail {
		Map<String[], Integer> held = new HashMap<>();
		for (String[] t : topics) {
			held.put(t, matching(t[1]).size());
		}
		List<String[]> ranked = new ArrayList<>(topics);
		ranked.sort((a, b) -> held.get(b) - held.get(a));
		List<Object> out = new ArrayList<>();
		for (String[] t : ranked.subList(0, Math.min((int) number(call, "limit"), ranked.size()))) {
			out.add(Map.of("id", topics.indexOf(t) + 1L, "title", t[0], "keywords", t[1], "description", t[2], "imgurl", ""));
		}
		return Collections.singletonMap("topics", out);
	}

	/** The feeds holding keyword, limit from begin, with how many match (total); when none match,
	 * the hottest feeds as recommend_feeds. */
	private Map<String, Object> search(Call call) throws Fail {
		List<Feed> found = matching(call.get("keyword"));
		int begin = Math.min((int) number(call, "begin"), found.size());
		int end = Math.min(begin + (int) number(call, "limit"), found.size());
		Account viewer = call.session == null ? null : call.session.account;
		List<Object> page = new ArrayList<>(), recommend = new ArrayList<>();
		List<Feed> shown = found.subList(begin, end);
		if (found.isEmpty()) {
			List<Feed> hot = new ArrayList<>(feeds.descendingMap().values());
			hot.sort((a, b) -> Long.compare(b.score(), a.score()));
			shown = hot.subList(0, Math.min(10, hot.size()));
		}
		for (Feed feed : shown) {
			// Search rows carry the text itself as content, as FeedDataParser.parseFeedItemsByKey reads it.
			Map<String, Object> row = feedJson(feed, viewer, feed.id);
			row.put("content", feed.content);
			(found.isEmpty() ? recommend : page).add(row);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("feeds", page);
		reply.put("recommend_feeds", recommend);
		reply.put("total", (long) found.size());
		return reply;
	}

	/** Records that from liked (kind 1) or commented on (kind 2) the feed: news for its author unless it is theirs. */
	void notice(Feed feed, Account from, int kind) {
		if (from != feed.author) {
			notices.put(nextNotifyId.getAndIncrement(), new Notice(feed, kind));
		}
	}

	/** The user with this phone likes the feed (comment null) or comments on it, as the like and
	 * comment paths will; returns false when the like was there already. */
	public boolean react(String phone, long feedId, String comment) {
		// Test-only shortcut past HTTP and signatures: on a like, an unknown phone or feed id
		// fails with NullPointerException, and a like by the feed's own author is counted but
		// notice records no news for it.
		Account from = accounts.get(phone);
		Feed feed = feeds.get(feedId);
		if (comment == null && !feed.likers.add(from.id)) {
			return false;
		}
		if (comment != null) {
			feedDetail.addComment(feed, from, comment, 0, feedId);
		} else {
			notice(feed, from, 1);
		}
		return true;
	}

	/** The caller's news newer than current_notify_id, one entry per feed, the feed with the newest
	 * first: how many likes and comments came (notify_count), their kinds ORed (notify_feed_type)
	 * and the newest notify id and time. */
	private Map<String, Object> notifyList(Call call) throws Fail {
		long current = (long) number(call, "current_notify_id");
		Map<Long, Map<String, Object>> byFeed = new LinkedHashMap<>();
		for (Map.Entry<Long, Notice> e : notices.tailMap(current, false).descendingMap().entrySet()) {
			Feed feed = e.getValue().feed;
			if (feed.author == call.session.account) {
				Map<String, Object> m = byFeed.get(feed.id);
				if (m == null) {
					m = new LinkedHashMap<>();
					m.put("feed_id", feed.id);
					m.put("feed_type", (long) feed.type);
					m.put("back_img_user", feed.image);
					m.put("back_img_system", String.valueOf(feed.backImgSystem));
					m.put("content", feed.type == 1 ? feed.voice : feed.content);
					m.put("voice_length", (long) feed.voiceLength);
					m.put("last_notify_id", e.getKey());
					m.put("last_notify_time", e.getValue().time);
					m.put("notify_count", 0L);
					m.put("notify_feed_type", 0L);
					byFeed.put(feed.id, m);
				}
				m.put("notify_count", (long) m.get("notify_count") + 1);
				m.put("notify_feed_type", (long) m.get("notify_feed_type") | e.getValue().kind);
			}
		}
		return Collections.singletonMap("feed_notify_list", new ArrayList<Object>(byFeed.values()));
	}

	private static Map<String, Object> listReply(List<Object> list, boolean dropCache, boolean more) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("list", list);
		reply.put("is_delete_localcache", dropCache ? 1L : 0L);
		reply.put("has_more", more ? 1L : 0L);
		return reply;
	}

	/** A feed as FeedDataParser.parseFeedItem reads it, seen by viewer (null when signed out).
	 * from tells whose it is: "我", "朋友" or "陌生人"; the author stays unnamed. */
	static Map<String, Object> feedJson(Feed feed, Account viewer, long inboxId) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feed_id", feed.id);
		m.put("inbox_id", inboxId);
		m.put("feed_type", (long) feed.type);
		m.put("from", feed.author == viewer ? "我" : viewer != null && isFriend(viewer, feed.author) ? "朋友" : "陌生人");
		m.put("from_type", 0L);
		m.put("time", feed.time);
		Map<String, Object> paragraph = new LinkedHashMap<>();
		paragraph.put("content", feed.content);
		paragraph.put("back_img", "");
		m.put("content", Collections.singletonList(paragraph));
		m.put("back_img_system", String.valueOf(feed.backImgSystem));
		m.put("back_img_user", feed.image);
		m.put("content_voice", feed.voice);
		m.put("voice_length", (long) feed.voiceLength);
		m.put("like_count", (long) feed.likers.size());
		m.put("comment_count", (long) feed.comments.size());
		m.put("is_like", viewer != null && feed.likers.contains(viewer.id) ? 1L : 0L);
		m.put("can_comment", 1L);
		if (Math.abs(feed.latitude) <= 90 && (feed.latitude != 0 || feed.longitude != 0)) {
			Map<String, Object> lbs = new LinkedHashMap<>();
			lbs.put("place_name", feed.place);
			lbs.put("latitude", feed.latitude);
			lbs.put("longitude", feed.longitude);
			lbs.put("place_id", "");
			m.put("lbs", lbs);
		}
		return m;
	}

	private Map<String, Object> logout(Call call) {
		sessions.remove(call.session.key);
		return Collections.emptyMap();
	}

	/** type 0: the app's v is current; 1: a newer version exists; 2: the newer version has a higher major number, so updating is forced. */
	private Map<String, Object> checkUpdate(Call call) throws Fail {
		long[] have = versionParts(call.get("v")), latest = versionParts(version);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("type", Arrays.compare(have, latest) >= 0 ? 0L : have[0] < latest[0] ? 2L : 1L);
		reply.put("version", version);
		reply.put("url", "http://127.0.0.1:" + port() + "/file/app-" + version + ".apk");
		reply.put("title", "发现新版本" + version);
		reply.put("content", "BiBi " + version + " 已发布，快去更新吧。");
		return reply;
	}

	/** The offered version's package: an archive holding only its version, as no real one can be had. */
	private static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	private static long[] versionParts(String v) {
		long[] parts = new long[4];
		int n = 0;
		for (String p : v.split("\\D+")) {
			if (!p.isEmpty() && n < parts.length) {
				parts[n++] = Long.parseLong(p);
			}
		}
		return parts;
	}

	private static String decodePhone(Call call, String key) throws Fail {
		try {
			return new String(Base64.getDecoder().decode(call.get(key)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Fail(BAD_PARAM, key + "不是Base64编码");
		}
	}

	private static String md5Param(Call call) throws Fail {
		String pwd = call.get("pwd").toLowerCase();
		if (!pwd.matches("[0-9a-f]{32}")) {
			throw new Fail(BAD_PARAM, "pwd必须是MD5十六进制串");
		}
		return pwd;
	}

	private static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	static String json(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map || o instanceof Collection) {
			boolean isMap = o instanceof Map;
			for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
				sb.append(sb.length() == 0 ? "" : ",");
				sb.append(isMap ? json(((Map.Entry<?, ?>) e).getKey().toString()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
			}
			return isMap ? "{" + sb + "}" : "[" + sb + "]";
		}
		for (char c : o.toString().toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + sb + "\"";
	}

	/** Arguments: port (0 = any free one), newest app version, default secret key. */
	public static void main(String[] args) throws IOException {
		ApiServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("API stand-in listening on http://127.0.0.1:" + server.port() + ", chat on port " + server.talk.port());
	}
}
