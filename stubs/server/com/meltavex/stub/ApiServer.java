// Stand-in for the app's API server: answers ServiceProvider's calls on a loopback port, data in memory.
package com.meltavex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every reply is JSON with CODE 0 on success, or another code and MSG on error. Each path is
 * registered with the secret that signs it (see DEFAULT_KEY, USER_KEY, EITHER_KEY); a request
 * whose sig does not match is refused.
 */
public class ApiServer {
	/** Reply keys for the result code and error message; the app reads them as ServiceError.codeKey / msgKey. */
	static final String CODE = "code", MSG = "msg";
	/** Error codes. The app gives 2, 4 and 51 their own meaning, so these avoid them. */
	static final int BAD_PARAM = 1, BAD_SIG = 3, NO_SESSION = 5, WRONG_LOGIN = 10, PHONE_TAKEN = 11,
			WRONG_CODE = 12, NO_ACCOUNT = 13, NO_PATH = 404;
	/** Signing secret of a path: the default one; the signed-in user's (a valid session_key is
	 * required); or the user's when a valid session_key is sent and the default one otherwise. */
	static final int DEFAULT_KEY = 0, USER_KEY = 1, EITHER_KEY = 2;
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(;\\s*filename=)?");
	private static final SecureRandom RANDOM = new SecureRandom();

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

		Account(long id, String phone, String pwd) {
			this.id = id;
			this.phone = phone;
			this.pwd = pwd;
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
				throw new Fail(BAD_PARAM, "missing " + key);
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
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		on("/login", DEFAULT_KEY, this::login);
		on("/getVerifyCode", DEFAULT_KEY, this::getVerifyCode);
		on("/register", DEFAULT_KEY, this::register);
		on("/resetPassword", DEFAULT_KEY, this::resetPassword);
		on("/system/checkupdate", DEFAULT_KEY, this::checkUpdate);
		on("/logout", USER_KEY, this::logout);
	}

	void on(String path, int keyMode, Handler handler) {
		keyModes.put(path, keyMode);
		handlers.put(path, handler);
	}

	public void stop() {
		http.stop(0);
		talk.stop();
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
			reply.put(MSG, "server error: " + e);
		}
		byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Map<String, Object> dispatch(HttpExchange ex) throws IOException, Fail {
		String path = ex.getRequestURI().getPath();
		Handler handler = handlers.get(path);
		if (handler == null || !"POST".equals(ex.getRequestMethod())) {
			throw new Fail(NO_PATH, "no such call: " + ex.getRequestMethod() + " " + path);
		}
		Call call = parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		int mode = keyModes.get(path);
		String sessionKey = call.params.getOrDefault("session_key", "");
		Session session = sessions.get(sessionKey);
		if (session == null && (mode == USER_KEY || mode == EITHER_KEY && !sessionKey.isEmpty())) {
			throw new Fail(NO_SESSION, "not signed in or session expired");
		}
		if (mode != DEFAULT_KEY) {
			call.session = session;
		}
		String sig = call.params.get("sig");
		if (sig == null || !sig.equals(sign(call.params, session != null && mode != DEFAULT_KEY ? session.secret : defaultSecret))) {
			throw new Fail(BAD_SIG, "bad signature");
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
			throw new Fail(WRONG_LOGIN, "wrong phone number or password");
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
		verifyCodes.put(call.get("phone"), String.format("%06d", RANDOM.nextInt(1000000)));
		return Collections.emptyMap();
	}

	/** Checks and uses up the code sent to the phone; a null code only checks that one was sent. */
	private void useVerifyCode(String phone, String code) throws Fail {
		if (code == null ? verifyCodes.remove(phone) == null : !verifyCodes.remove(phone, code)) {
			throw new Fail(WRONG_CODE, "wrong verification code");
		}
	}

	/** The app sends no code here, so the phone must have been sent one (and a verify_code, if given, must match). */
	private Map<String, Object> register(Call call) throws Fail {
		String phone = decodePhone(call, "phone"), pwd = md5Param(call);
		if (accounts.containsKey(phone)) {
			throw new Fail(PHONE_TAKEN, "this phone number is already registered");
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
			throw new Fail(NO_ACCOUNT, "no account for this phone number");
		}
		useVerifyCode(phone, call.get("verify_code"));
		account.pwd = pwd;
		return Collections.emptyMap();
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
		reply.put("url", "http://127.0.0.1:" + port() + "/download/app-" + version + ".apk");
		reply.put("title", "Version " + version);
		reply.put("content", "Version " + version + " is available.");
		return reply;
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
			throw new Fail(BAD_PARAM, key + " is not Base64");
		}
	}

	private static String md5Param(Call call) throws Fail {
		String pwd = call.get("pwd").toLowerCase();
		if (!pwd.matches("[0-9a-f]{32}")) {
			throw new Fail(BAD_PARAM, "pwd must be MD5 hex");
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
