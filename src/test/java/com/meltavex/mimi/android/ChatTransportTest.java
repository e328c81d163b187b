/*
 * Drives the app's chat stack end to end against a local ApiServer. Each test pairs the signed-in
 * app user with a ChatPeer that talks on a raw chat socket, then sends or receives through the
 * app's own managers. It checks the rows that land in the BiBiMessageHistory and BiBiSession
 * tables, read through the messages and session helpers. Conditions are polled with StandIn.await
 * because delivery happens on other threads. tearDown closes the peer and the app's talk
 * connection before the server stops.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager$IOnChatMessageObserver;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.talk.chat.send.ChatTextMessageSendAction;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.BiBiTalkDAO;
import com.meltavex.mobile.android.network.talk.db.MessageDirection;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.query.Select;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.stub.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The chat transport for a user signed in against the stand-in, the other side being a second
 * user of the stand-in on a raw chat socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTransportTest {

	private ApiServer server;
	private ChatPeer peer;
	/**
	 * Session id shared by both users, taken from the paired peer; every query and send below is
	 * keyed by it.
	 */
	private String sid;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		peer = ChatPeer.pair(server, "13900000001", "13900000002");
		sid = peer.sid;
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
		TalkManager.stopConnection();
		server.stop();
	}

	/** The session's stored messages in key order. */
	static List<BiBiMessageHistory> messages(String sid) {
		// Runs a fresh query on each call, so polled conditions see newly stored rows; the DAO's
		// ascending order puts the earliest message at index 0.
		return new Select().from(BiBiMessageHistory.class).where("sid = ?", sid)
				.orderBy(BiBiTalkDAO.ASC_MESSAGE_ORDER).execute();
	}

	static BiBiSession session(String sid) {
		return (BiBiSession) Model.load(BiBiSession.class, "sid = ?", sid);
	}

	@Test
	public void sentTextIsAcknowledgedOrMarkedFailed() throws Exception {
		// This is the first message of a fresh session, so it is expected to get msgKey 1 and
		// reach SEND_SUCCESS once the server acknowledges it.
		new ChatTextMessageSendAction("hello", sid, null).send();
		// Re-queried on each poll because the status changes in the store only after the
		// acknowledgement arrives.
		StandIn.await(() -> messages(sid).size() == 1 && messages(sid).get(0).status == MessageStatus.SEND_SUCCESS);
		BiBiMessageHistory sent = messages(sid).get(0);
		assertEquals(1, sent.msgKey);
		assertEquals(MessageDirection.SEND_TO_SERVER, sent.direction);
		// The peer reads its socket until the text appears, and the raw frame it received must
		// carry identity="0".
		assertTrue(peer.readUntil("hello").contains("identity=\"0\""));
		assertEquals("hello", session(sid).lastMsgText);

		// With the chat server gone no answer comes: after its retries the message is failed.
		server.talk().stop();
		StandIn.await(() -> !ConnectionManager.isConnected());
		new ChatTextMessageSendAction("lost", sid, null).send();
		// The session's last message is read again just after the failed message is saved.
		for (int i = 0; i < 100 && (messages(sid).stream().noneMatch(m -> m.status == MessageStatus.SEND_FAILED)
				|| session(sid).lastMsgStatus != MessageStatus.SEND_FAILED); i++) {
			// Advances Robolectric's clock one second per turn so the sender's retry timers fire,
			// with a short real sleep to let its threads run; at most 100 turns.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		// Index 1 because the acknowledged "hello" sorts first.
		BiBiMessageHistory lost = messages(sid).get(1);
		assertEquals("lost", lost.data0);
		assertEquals(MessageStatus.SEND_FAILED, lost.status);
		assertEquals(MessageStatus.SEND_FAILED, session(sid).lastMsgStatus);
	}

	@Test
	public void receivedMessageIsStoredAndItsSessionUpdated() throws Exception {
		// One-element array so the anonymous observer can hand the added session back to the test
		// thread.
		BiBiSession[] inserted = { null };
		List<String> shown = new ArrayList<>();
		// Registered before the peer sends, so the creation of the session by the first incoming
		// message is seen.
		ChatSessionManager.IOnChatSessionObserver list = new ChatSessionManager.IOnChatSessionObserver() {
			@Override
			public void onSessionAdded(BiBiSession session) {
				inserted[0] = session;
			}
		};
		ChatSessionManager.getInstance().addObserver(list);
		peer.chat(sid, "hi");
		// Once the session-added callback has fired, the checks below expect the message and the
		// session fields to be stored already.
		StandIn.await(() -> inserted[0] != null);
		BiBiMessageHistory got = messages(sid).get(0);
		assertEquals("hi", got.data0);
		assertEquals(MessageDirection.RECV_FROM_SERVER, got.direction);
		assertEquals("hi", session(sid).lastMsgText);
		// With no chat page observing the session, the received message counts as unread.
		assertEquals(1, (int) session(sid).unReadCount);

		// With the chat page open its observer gets the message, which is not counted unread.
		ChatMessageManager.getInstance().registerObserver(sid, new ChatMessageManager$IOnChatMessageObserver() {
			// Registering an observer for sid is what an open chat page for that session does.
			public void onMessageReceived(BiBiMessageHistory message) {
				shown.add(message.data0);
			}

			public void onMessageUpdated(BiBiMessageHistory message) {
			}

			public void onMessagesObtained() {
			}
		});
		peer.chat(sid, "there");
		StandIn.await(() -> shown.contains("there") && "there".equals(session(sid).lastMsgText));
		// Both observers are removed before the final check so later tests start clean.
		ChatMessageManager.getInstance().unregisterObserver(sid);
		ChatSessionManager.getInstance().removeObserver(list);
		// Still 1: the second message, delivered to the page observer, did not raise the unread
		// count.
		assertEquals(1, (int) session(sid).unReadCount);
	}

	@Test
	public void lostMessagesAreFetchedInOrder() throws Exception {
		for (String text : new String[] { "one", "two", "three" }) {
			// Sent in order, so the three messages get keys 1 to 3.
			peer.chat(sid, text);
		}
		StandIn.await(() -> messages(sid).size() == 3);
		// The last two go missing here, so the next message's lastMsgkey (3) is ahead of the store (1).
		for (BiBiMessageHistory m : messages(sid).subList(1, 3)) {
			// Deleted through the manager, so the store itself loses keys 2 and 3, not just the
			// view.
			ChatMessageManager.getInstance().deleteMessage(m);
		}
		StandIn.await(() -> messages(sid).size() == 1);
		peer.chat(sid, "four");
		// Four rows mean the gap at keys 2 and 3 was fetched back from the server along with the
		// new message.
		StandIn.await(() -> messages(sid).size() == 4);
		List<String> texts = new ArrayList<>();
		for (BiBiMessageHistory m : messages(sid)) {
			// Key and text are joined so one string checks both order and content, e.g. "2two".
			texts.add(m.msgKey + m.data0);
		}
		assertEquals("[1one, 2two, 3three, 4four]", texts.toString());
		// The session's last text is updated separately from the fetched rows, so it is awaited on
		// its own.
		StandIn.await(() -> "four".equals(session(sid).lastMsgText));
	}

	@Test
	public void droppedConnectionIsNoticedAndMadeAgain() throws Exception {
		// clearConnection drops the live socket but the talk service stays started, so the next
		// await sees it reconnect by itself.
		TalkManager.clearConnection();
		StandIn.await(() -> !ConnectionManager.isConnected());
		// the started connection comes back by itself
		StandIn.await(ConnectionManager::isConnected);

		TalkManager.stopConnection();
		StandIn.await(() -> !ConnectionManager.isConnected());
		// After stopConnection nothing reconnects until startTalk is called.
		MimiApplication.startTalk();
		StandIn.await(ConnectionManager::isConnected);
		// A received message proves the rebuilt connection carries traffic, not just that it
		// reports connected.
		peer.chat(sid, "back");
		StandIn.await(() -> messages(sid).size() == 1 && "back".equals(messages(sid).get(0).data0));
	}
}
