// Stand-in for the app's chat server: ConnectionManager's one-stanza-per-line XML protocol on a loopback port, data in memory.
package com.meltavex.stub;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Users log in with their user id and the secret key ApiServer issued at /login. A chat message
 * gets the next key of its session (1, 2, ...), is acknowledged to the sender and delivered to the
 * session's other members (to the sender's other connections too); members without a connection
 * get it with offline="true" when they next log in. The lost-messages iq is answered from the
 * kept messages.
 */
public class TalkServer {
	static final String DOMAIN = "im.example", LOST_MSGS = "http://talk.example/lostmsgs";

	/** One accepted chat message; its lastMsgkey is key - 1. */
	static class Msg {
		final long from, key, time;
		final String localId, stype, richbody, text;

		Msg(long from, long key, long time, String localId, String stype, String richbody, String text) {
			this.from = from;
			this.key = key;
			this.time = time;
			this.localId = localId;
			this.stype = stype;
			this.richbody = richbody;
			this.text = text;
		}
	}

	private final ApiServer api;
	private final ServerSocket server;
	/** Members of each chat session, by session id. */
	final Map<String, Set<Long>> members = new ConcurrentHashMap<>();
	/** Each session's messages in key order. */
	final Map<String, List<Msg>> messages = new ConcurrentHashMap<>();
	private final Map<Long, List<Writer>> online = new ConcurrentHashMap<>();
	/** Chat stanzas kept for users without a connection; also the lock that orders them before live ones. */
	private final Map<Long, List<String>> offline = new ConcurrentHashMap<>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final AtomicLong nextSid = new AtomicLong(1000001);

	/** Listens on 127.0.0.1:port (0 = any free port); logins are checked against api's sessions. */
	public static TalkServer start(ApiServer api, int port) throws IOException {
		TalkServer talk = new TalkServer(api, new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		Thread t = new Thread(talk::accept, "talk-accept");
		t.setDaemon(true);
		t.start();
		return talk;
	}

	private TalkServer(ApiServer api, ServerSocket server) {
		this.api = api;
		this.server = server;
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Stops listening and closes every connection. */
	public void stop() {
		try {
			server.close();
			for (Socket s : sockets) {
				s.close();
			}
		} catch (IOException e) {
		}
	}

	/** Opens a chat session of the given users and returns its id. */
	public String createSession(long... userIds) {
		String sid = String.valueOf(nextSid.getAndIncrement());
		for (long id : userIds) {
			members(sid).add(id);
		}
		return sid;
	}

	/** Sends the user's connections a push notification; false if the user has none. */
	public boolean sendPush(long userId, String json) {
		return send(userId, "<message type=\"push\"><body type=\"pushcommon\"><pushMessage>" + esc(json)
				+ "</pushMessage></body></message>");
	}

	/** Sends the user's connections a game stanza; game is one {@code <game ..>..</game>} element. */
	public boolean sendGame(long userId, String game) {
		return send(userId, "<message type=\"game\">" + game + "</message>");
	}

	/** Posts a message of the user's into the session, as from none of the user's connections; richbody is one element. */
	public void post(long from, String sid, String richbody) {
		try {
			Element m = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader("<message sid=\"" + esc(sid) + "\">" + richbody + "</message>"))).getDocumentElement();
			chat(from, new StringWriter(), m);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private Set<Long> members(String sid) {
		return members.computeIfAbsent(sid, k -> ConcurrentHashMap.newKeySet());
	}

	private boolean send(long userId, String stanza) {
		boolean sent = false;
		for (Writer w : online.getOrDefault(userId, Collections.emptyList())) {
			sent |= write(w, stanza);
		}
		return sent;
	}

	private static boolean write(Writer w, String stanza) {
		try {
			synchronized (w) {
				w.write(stanza + "\n");
				w.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				sockets.add(s);
				new Thread(() -> serve(s), "talk-conn").start();
			} catch (IOException e) {
			}
		}
	}

	private void serve(Socket s) {
		long uid = 0;
		Writer out = null;
		try (Socket sock = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			DocumentBuilder xml = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Element login = parse(xml, in.readLine());
			uid = login != null && "login".equals(login.getTagName()) ? signedIn(login) : 0;
			if (uid == 0) {
				write(out, "<login status=\"error\"/>");
				return;
			}
			write(out, "<login status=\"ok\"/>");
			synchronized (offline) {
				online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(out);
				for (String stanza : offline.getOrDefault(uid, Collections.emptyList())) {
					write(out, stanza);
				}
				offline.remove(uid);
			}
			for (String line; (line = in.readLine()) != null; ) {
				Element e = parse(xml, line);
				if (e != null && "message".equals(e.getTagName()) && "chat".equals(e.getAttribute("type"))) {
					chat(uid, out, e);
				} else if (e != null && "iq".equals(e.getTagName())) {
					write(out, lostMessages(uid, e));
				}
			}
		} catch (Exception e) {
		} finally {
			sockets.remove(s);
			if (uid != 0) {
				online.get(uid).remove(out);
			}
		}
	}

	/** The user id when the login's uid and token match a session ApiServer opened; else 0. */
	private long signedIn(Element login) {
		for (ApiServer.Session session : api.sessions.values()) {
			if (String.valueOf(session.account.id).equals(login.getAttribute("uid"))
					&& session.secret.equals(login.getAttribute("token"))) {
				return session.account.id;
			}
		}
		return 0;
	}

	private static Element parse(DocumentBuilder xml, String line) {
		try {
			return line == null || line.trim().isEmpty() ? null
					: xml.parse(new InputSource(new StringReader(line))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private void chat(long uid, Writer out, Element m) {
		String sid = m.getAttribute("sid");
		if (sid.isEmpty() && !m.getAttribute("to").isEmpty()) {
			sid = anonySession(uid, m.getAttribute("to"));
		}
		Element rich = child(m, "richbody");
		String localId = rich == null ? "" : rich.getAttribute("localId");
		StringBuilder text = new StringBuilder();
		for (Node n = rich == null ? null : rich.getFirstChild(); n != null; n = n.getNextSibling()) {
			text.append("font".equals(n.getNodeName()) ? n.getTextContent() : "img".equals(n.getNodeName()) ? "[图片]" : "");
		}
		List<Msg> list = messages.computeIfAbsent(sid, k -> new ArrayList<>());
		synchronized (list) {
			if (sid.isEmpty() || text.length() == 0) {
				write(out, "<message from=\"" + uid + "@" + DOMAIN + "\" to=\"\" sid=\"" + esc(sid)
						+ "\" type=\"chat\" identity=\"1\" ack=\"1\" msgkey=\"0\" lastMsgkey=\"" + list.size()
						+ "\" time=\"" + System.currentTimeMillis() + "\" legal=\"0\"><richbody localId=\"" + esc(localId)
						+ "\"><error>empty message</error></richbody></message>");
				return;
			}
			members(sid).add(uid);
			for (Msg old : list) {
				if (old.from == uid && old.localId.equals(localId)) {
					write(out, stanza(sid, old, uid, "1", ""));
					return;
				}
			}
			Msg msg = new Msg(uid, list.size() + 1, System.currentTimeMillis(), localId,
					m.hasAttribute("stype") ? m.getAttribute("stype") : "1", xml(rich), text.toString());
			list.add(msg);
			write(out, stanza(sid, msg, uid, "1", ""));
			for (long member : members(sid)) {
				synchronized (offline) {
					List<Writer> conns = online.getOrDefault(member, Collections.emptyList());
					for (Writer w : conns) {
						if (w != out) {
							write(w, stanza(sid, msg, member, "0", ""));
						}
					}
					if (conns.isEmpty() && member != uid) {
						offline.computeIfAbsent(member, k -> new ArrayList<>())
								.add(stanza(sid, msg, member, "0", " offline=\"true\""));
					}
				}
			}
		}
	}

	/** Anonymous chats (first message sent to a phone number, no sid) by user and number. */
	private final Map<String, String> anony = new ConcurrentHashMap<>();

	/** The user's anonymous session with the owner of the phone number (alone if no account has it), opened once. */
	private String anonySession(long uid, String phone) {
		String digits = phone.replaceAll("[^0-9]", "");
		ApiServer.Account to = api.accounts.get(digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits);
		return anony.computeIfAbsent(uid + ":" + digits, k -> to == null ? createSession(uid) : createSession(uid, to.id));
	}

	/** Answers {@code <query xmlns=LOST_MSGS><item id=sid msgId localMaxMsgId count/></query>} with the
	 * last count messages whose key is above msgId and at most localMaxMsgId, as the user sees them. */
	private String lostMessages(long uid, Element iq) {
		String head = "<iq id=\"" + esc(iq.getAttribute("id")) + "\" to=\"" + uid + "@" + DOMAIN + "\" type=\"";
		Element query = child(iq, "query");
		Element item = query == null ? null : child(query, "item");
		List<Msg> list = item == null ? null : messages.get(item.getAttribute("id"));
		if (item == null || !LOST_MSGS.equals(query.getAttribute("xmlns")) || list == null
				|| !members(item.getAttribute("id")).contains(uid)) {
			return head + "error\"><error>no such session</error></iq>";
		}
		StringBuilder sb = new StringBuilder(head + "result\"><query xmlns=\"" + LOST_MSGS + "\">");
		try {
			long from = Long.parseLong(item.getAttribute("msgId")), to = Long.parseLong(item.getAttribute("localMaxMsgId"));
			synchronized (list) {
				to = Math.min(to, list.size());
				from = Math.max(from, to - Integer.parseInt(item.getAttribute("count")));
				for (long key = Math.max(from, 0) + 1; key <= to; key++) {
					sb.append("<item>").append(stanza(item.getAttribute("id"), list.get((int) key - 1), uid, "0", "")).append("</item>");
				}
			}
		} catch (NumberFormatException e) {
			return head + "error\"><error>bad item</error></iq>";
		}
		return sb + "</query></iq>";
	}

	/** The message as user viewer gets it: identity 1 when viewer sent it. */
	private static String stanza(String sid, Msg m, long viewer, String ack, String extra) {
		return "<message from=\"" + m.from + "@" + DOMAIN + "\" to=\"" + viewer + "@" + DOMAIN + "\" sid=\"" + esc(sid)
				+ "\" type=\"chat\" fname=\"\" stype=\"" + esc(m.stype) + "\" identity=\"" + (viewer == m.from ? 1 : 0)
				+ "\" ack=\"" + ack + "\" msgkey=\"" + m.key + "\" lastMsgkey=\"" + (m.key - 1) + "\" time=\"" + m.time
				+ "\" legal=\"1\"" + extra + ">" + m.richbody + "<body><text>" + esc(m.text) + "</text></body></message>";
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** One line of XML for an element or text node. */
	static String xml(Node n) {
		if (n.getNodeType() != Node.ELEMENT_NODE) {
			return n.getNodeType() == Node.TEXT_NODE ? esc(n.getNodeValue()) : "";
		}
		StringBuilder sb = new StringBuilder("<" + n.getNodeName());
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(esc(attrs.item(i).getNodeValue())).append('"');
		}
		sb.append('>');
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			sb.append(xml(c));
		}
		return sb.append("</").append(n.getNodeName()).append('>').toString();
	}

	/** Escapes text and attribute values as the protocol asks (&amp; &lt; &gt; " CR LF). */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}
}
