/*
 * Robolectric tests of the chat layer on its own, with no ApiServer: stanzas parse and serialize
 * back unchanged, an unanswered request is resent and then times out against a bare socket that
 * never replies, and the talk store keeps message and session rows with their derived values.
 * Every test starts TalkManager for one fixed user with both store tables emptied, and afterwards
 * stops the connection and resets the manager. save() is package-visible so other tests can fill
 * the store the same way.
 */
package com.meltavex.mimi.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltavex.mimi.android.talk.action.ChatSendReponseActionHandler;
import com.meltavex.mimi.android.talk.action.ObtainMessageActionHandler;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.actions.action.message.BiBiChatResponsableMessage;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.query.Delete;
import com.meltavex.mobile.android.network.talk.db.orm.query.Update;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.network.talk.xmpp.StanzaReader;
import com.meltavex.mobile.android.network.talk.xmpp.node.Iq;
import com.meltavex.mobile.android.network.talk.xmpp.node.Item;
import com.meltavex.mobile.android.network.talk.xmpp.node.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The rules the chat transport rests on: stanzas, the resend and time-out of requests, the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@Before
	public void setUp() {
		// Every test runs as the same user, so rows left from an earlier test would be read back;
		// the deletes below clear them.
		TalkManager.INSTANCE.initUser(RuntimeEnvironment.getApplication(), "rules", 7, "key", false);
		// The open talk store outlives a test here: start it empty.
		new Delete().from(BiBiMessageHistory.class).execute();
		new Delete().from(BiBiSession.class).execute();
	}

	@After
	public void tearDown() {
		// The connection is stopped before the reset, so the reset never runs while a connection
		// is still open.
		TalkManager.stopConnection();
		TalkManager.INSTANCE.reset();
	}

	@Test
	public void stanzasParseAndWriteBack() throws Exception {
		// The font text holds escaped <, >, &, quotes and a newline, so the round trip tests
		// escaping in both directions.
		String line = "<message from=\"5@im.example\" sid=\"s1\" type=\"chat\" stype=\"1\" identity=\"0\" ack=\"0\""
				+ " msgkey=\"4\" lastMsgkey=\"3\" time=\"9\" legal=\"1\"><richbody localId=\"l1\" type=\"dialog\">"
				+ "<font index=\"1\">a &lt;b&gt; &amp; &quot;c&quot;&#10;d</font><img headSrc=\"h\" originalSrc=\"o\"/>"
				+ "</richbody><body><text>t</text></body></message>";
		Message m = (Message) StanzaReader.parse(line);
		Message again = (Message) StanzaReader.parse(m.toXMLString());
		// Writing the parsed stanza and parsing it again must give the same XML, so nothing is
		// lost or escaped twice.
		assertEquals(m.toXMLString(), again.toXMLString());
		assertEquals("4", again.msgkey);
		assertEquals("l1", again.richBody.localId);
		assertEquals("a <b> & \"c\"\nd", again.richBody.fonts.get(0).getValue());
		assertEquals("1", again.richBody.fonts.get(0).getAttribute("index"));
		assertEquals("o", again.richBody.imgs.get(0).originalSrc);
		assertEquals("t", again.body.text.getValue());

		// what the app writes: a stored message going out, and the lost-message request
		BiBiMessageHistory h = new BiBiMessageHistory();
		h.sessionId = "s1";
		h.type = MessageType.TEXT;
		h.data0 = "x<y";
		// With true, the stored message writes retry="1", and its richbody carries the row's own
		// localId.
		Message out = (Message) StanzaReader.parse(h.getMessageNode(true).toXMLString());
		assertEquals("1", out.retry);
		assertEquals(h.localId, out.richBody.localId);
		assertEquals("x<y", out.richBody.fonts.get(0).getValue());
		Iq iq = (Iq) StanzaReader.parse(ObtainMessageActionHandler.buildLostMessagesIq("s1", 2, 9).toXMLString());
		Item item = iq.query.items.get(0);
		// The request for s1 with 2 and 9 reads back as id s1, msgId 2, localMaxMsgId 9 and count
		// 15; the count is not passed in.
		assertEquals("s1 2 9 15", item.id + " " + item.msgId + " " + item.localMaxMsgId + " " + item.count);
	}

	@Test
	public void unansweredRequestIsSentAgainThenTimesOut() throws Exception {
		List<String> got = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free port, and the backlog of 1 is enough for the single
		// client.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// a chat server that lets the user in and never answers
			new Thread(() -> {
				try (Socket s = silent.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
					// Reads the login line without checking it, answers ok, and from then on only
					// records what the client sends.
					in.readLine();
					s.getOutputStream().write("<login status=\"ok\"/>\n".getBytes(UTF_8));
					for (String l; (l = in.readLine()) != null;) {
						got.add(l);
					}
				} catch (IOException e) {
				}
			}).start();
			ConnectionManager.setServer("127.0.0.1", silent.getLocalPort());
			TalkManager.startConnection();
			StandIn.await(ConnectionManager::isConnected);

			List<Integer> statuses = new CopyOnWriteArrayList<>();
			BiBiMessageHistory h = new BiBiMessageHistory();
			h.sessionId = "s1";
			h.type = MessageType.TEXT;
			// Both handler methods do nothing; the test watches only the statuses passed to
			// onStatusChanged.
			new BiBiChatResponsableMessage(h.getMessageNode(), new ChatSendReponseActionHandler() {
				public void handleSendResponse(Message message) {
				}

				public void onSendResult(Message message, boolean status) {
				}
			}) {
				@Override
				public void onStatusChanged(int status) {
					statuses.add(status);
				}
			}.send();
			// 15 s without an answer, then again after 3 s, twice
			for (int i = 0; i < 100 && (!statuses.contains(5) || got.size() < 3); i++) {
				ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
				Thread.sleep(20);
			}
			// The statuses are three rounds of 2 then 4, one per attempt, and then 5 once.
			assertEquals("[2, 4, 2, 4, 2, 4, 5]", statuses.toString());
			assertEquals(3, got.size());
			// The first send has no retry attribute checked; the two resends count up as 1 and 2.
			assertTrue(got.get(1).contains("retry=\"1\"") && got.get(2).contains("retry=\"2\""));
		}
	}

	/**
	 * Every row goes into session s1; a key of -1 marks a message with no server key yet, as the
	 * test below shows.
	 */
	static BiBiMessageHistory save(long key, MessageType type, MessageDirection direction, MessageStatus status,
			String text) {
		BiBiMessageHistory m = new BiBiMessageHistory();
		m.sessionId = "s1";
		m.msgKey = key;
		m.type = type;
		m.direction = direction;
		m.status = status;
		m.data0 = text;
		m.save();
		return m;
	}

	@Test
	public void storeKeepsAndQueriesMessagesAndSessions() {
		BiBiSession session = new BiBiSession();
		session.sid = "s1";
		session.save();
		save(1, MessageType.TEXT, MessageDirection.RECV_FROM_SERVER, MessageStatus.SEND_SUCCESS, "a");
		save(2, MessageType.INFO, MessageDirection.RECV_FROM_SERVER, MessageStatus.SEND_SUCCESS, "note");
		BiBiMessageHistory failed = save(-1, MessageType.TEXT, MessageDirection.SEND_TO_SERVER,
				MessageStatus.SEND_FAILED, "b");
		// an unsent message takes the session's top key; INFO rows are never the last message
		assertEquals(2, failed.msgKey);
		// The highest key in s1 is 2, shared by the note and the failed row.
		assertEquals(2, BiBiTalkDAO.getLocalMaxMsgId("s1"));
		assertEquals("b", BiBiTalkDAO.getLastMessage("s1").data0);
		BiBiSession stored = (BiBiSession) Model.load(BiBiSession.class, "sid = ?", "s1");
		// The session row is updated by the message save itself, with no separate call.
		assertEquals("b", stored.lastMsgText);
		assertEquals(MessageStatus.SEND_FAILED, stored.lastMsgStatus);

		// Moving the failed row to key 5 makes the local maximum 5.
		new Update(BiBiMessageHistory.class).set("msg_key = ?", 5)
				.where("sid = ? and status = ?", "s1", MessageStatus.SEND_FAILED).execute();
		assertEquals(5, BiBiTalkDAO.getLocalMaxMsgId("s1"));
		// The two rows come back newest first: the note at key 2, then a at key 1.
		List<?> older = BiBiTalkDAO.getLastMessagesBySessionId("s1", 2, 1);
		assertEquals("note", ((BiBiMessageHistory) older.get(0)).data0);
		assertEquals("a", ((BiBiMessageHistory) older.get(1)).data0);
		// execute returns how many rows it deleted, exactly 1 here.
		assertEquals(1, new Delete().from(BiBiMessageHistory.class).where("type = ?", MessageType.INFO).execute());
		assertEquals(1, BiBiTalkDAO.getTotalMessageCount("s1"));

		// sid is unique: a second row for it is refused
		BiBiSession twin = new BiBiSession();
		twin.sid = "s1";
		twin.save();
		// A save the store refuses leaves the model with no id.
		assertNull(twin.getId());
	}
}
