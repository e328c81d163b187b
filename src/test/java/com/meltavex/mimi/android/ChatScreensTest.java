/*
 * Robolectric tests of the chat screens: each test starts a new ApiServer and pairs the app's
 * signed-in user with a ChatPeer in one session, then drives Home's chat tab, ChatActivity,
 * ChatSettingActivity and notifications while the peer writes and reads raw stanza lines. openChat
 * goes through Home's session list just as a user would, and it records every chat page it builds
 * so tearDown can destroy them before the next test reuses session ids. The store is read back
 * through ChatTransportTest's helpers, and the main looper and shadow clock are stepped by hand
 * where messages and retries have to arrive.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.fragment.ChatSettingActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionListAdapter;
import com.meltavex.mimi.android.fragment.chat.item.ChatItem;
import com.meltavex.mimi.android.fragment.photo.SingleIMGViewer;
import com.meltavex.mimi.android.talk.chat.ChatMessageManager;
import com.meltavex.mimi.android.talk.chat.send.ChatRetryMessageSendAction;
import com.meltavex.mimi.android.talk.chat.send.ChatTextMessageSendAction;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.MessageStatus;
import com.meltavex.mobile.android.network.talk.db.MessageType;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screens for a user signed in against the stand-in, the other side being a second user
 * of the stand-in on a raw chat socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	private ApiServer server;
	private ChatPeer peer;
	private String sid;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		peer = ChatPeer.pair(server, "13900000011", "13900000012");
		sid = peer.sid;
	}

	@After
	public void tearDown() throws Exception {
		// Chat pages are closed first, while the session still exists, then the peer socket, the
		// app's connection and the server.
		closeChats();
		peer.close();
		TalkManager.stopConnection();
		server.stop();
	}

	/**
	 * Static, so the openChat helpers called from other tests can add to it; closeChats empties
	 * it.
	 */
	private static final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

	/** Chat pages observe their session by id, and ids repeat in the next tests: close them. */
	static void closeChats() {
		for (ActivityController<ChatActivity> chat : chats) {
			// Runs each page through the rest of its lifecycle, so it stops observing its session.
			chat.pause().stop().destroy();
		}
		chats.clear();
	}

	/** Starts the program to Home, taps its chat tab, then the row of the session. */
	static ChatActivity openChat(String sid) throws InterruptedException {
		return openChat(HomeTest.home(), sid);
	}

	/** Taps Home's chat tab, then the row of the session. */
	static ChatActivity openChat(HomeActivity home, String sid) throws InterruptedException {
		// The second tab is the chat tab.
		home.findViewById(R.id.tag2_btn).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_sessions);
		SessionListAdapter adapter = sessions(list);
		// Waits until the adapter knows the session and the list shows at least one row under its
		// header.
		StandIn.await(() -> adapter.findSession(sid) != null && list.getChildCount() > list.getHeaderViewsCount());
		Intent open;
		int row = 0;
		// Rows are clicked one by one from the top, idling the looper first, until the started
		// intent names this session; the child index is the header count plus the row, minus the
		// first visible position.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			list.getChildAt(list.getHeaderViewsCount() + row++ - list.getFirstVisiblePosition()).performClick();
			open = shadowOf(home).getNextStartedActivity();
		} while (!sid.equals(open.getStringExtra(ChatActivity.KEY_SESSION_ID)));
		// The controller is kept so that closeChats can destroy the page later.
		chats.add(Robolectric.buildActivity(ChatActivity.class, open).setup());
		return chats.get(chats.size() - 1).get();
	}

	/** The session list's own adapter, under its header. */
	private static SessionListAdapter sessions(ListView list) {
		return (SessionListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static ListView messageList(ChatActivity chat) {
		// The view with this id wraps the list, and getRefreshableView returns the list inside it.
		return (ListView) ((com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView) chat
				.findViewById(R.id.chat_pull_list_view)).getRefreshableView();
	}

	static List<String> shown(ChatActivity chat) {
		List<String> texts = new ArrayList<>();
		ListView list = messageList(chat);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only ChatItem entries are message rows; any other adapter item is skipped.
			if (item instanceof ChatItem) {
				texts.add(((ChatItem) item).message.data0);
			}
		}
		return texts;
	}

	@Test
	public void sessionsAreSyncedListedAndDeleted() throws Exception {
		// A second session between the same two users, under the same name, so the list has two
		// rows.
		String other = server.talk().createSession(UserInfo.getInstance().getUserId(), peer.userId);
		server.chat().names.put(sid, "Pals");
		server.chat().names.put(other, "Pals");
		// Home's chat tab finds the store empty and fills it from the server's session list.
		HomeActivity home = HomeTest.home();
		home.findViewById(R.id.tag2_btn).performClick();
		// Opening the tab is enough to start the sync; both sessions must arrive from the server.
		StandIn.await(() -> ChatTransportTest.session(sid) != null && ChatTransportTest.session(other) != null);

		peer.chat(other, "first");
		// other gets its message first, so in sid "newest" is the last text.
		peer.chat(sid, "newest");
		// A message's own save shows it as the last one; its unread count is added after.
		StandIn.await(() -> "newest".equals(ChatTransportTest.session(sid).lastMsgText)
				&& "first".equals(ChatTransportTest.session(other).lastMsgText) && ChatTransportTest.session(sid).unReadCount > 0);
		// The single message gives exactly one unread.
		assertEquals(1, (int) ChatTransportTest.session(sid).unReadCount);
		ListView list = (ListView) home.findViewById(R.id.lv_sessions);
		SessionListAdapter adapter = sessions(list);
		StandIn.await(() -> adapter.getCount() == 2 && adapter.hasUnreadSession());
		// Idling the looper lays the rows out, so the checks below can read sizes and positions.
		shadowOf(Looper.getMainLooper()).idle();
		// The row of sid: messages in the same millisecond leave the two rows in either order.
		View row = list.getChildAt(list.getHeaderViewsCount());
		if (!"newest".equals(((TextView) row.findViewById(R.id.draft_text_view)).getText().toString())) {
			row = list.getChildAt(list.getHeaderViewsCount() + 1);
		}
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_badge_text_view).getVisibility());
		// The row shows the name on its own line beside the time, and the last message below it on
		// one line, cut short.
		TextView name = (TextView) row.findViewById(R.id.username_text_view);
		TextView last = (TextView) row.findViewById(R.id.draft_text_view);
		View text = row.findViewById(R.id.session_text_row), time = row.findViewById(R.id.time_text_view_bottom);
		assertEquals("Pals", name.getText().toString());
		assertEquals("newest", last.getText().toString());
		assertTrue(name.isShown() && name.getWidth() > 0 && last.isShown() && last.getWidth() > 0);
		// name sits inside session_text_row, so its top is relative to that row; adding the row's
		// top makes it comparable with the time view's top.
		assertTrue(name.getBottom() <= last.getTop() && text.getTop() + name.getTop() == time.getTop());
		assertTrue(text.getRight() <= time.getLeft());
		assertEquals(1, last.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, last.getEllipsize());

		// A long press offers to delete the session: one of the two goes, from the list and the store.
		adapter.getView(1, null, list).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The != on the two null checks means that exactly one session is gone from the store.
		StandIn.await(() -> adapter.getCount() == 1
				&& (ChatTransportTest.session(sid) == null) != (ChatTransportTest.session(other) == null));
	}

	@Test
	public void chatSendsReceivesAndLoadsOlder() throws Exception {
		// The session is first seen in these messages; its page, opened before the server's session
		// list answers, takes its name from that answer.
		server.chat().kinds.put(sid, new Object[] { 1L, "", "Bob", "" });
		HomeActivity home;
		ChatActivity chat;
		TextView title;
		// Holding the lock stalls the server's session-list answer, so the messages arrive and the
		// page opens first; the finally block releases it even when an assertion fails.
		server.chat().sessionListHeld.lock();
		try {
			for (int i = 1; i <= 25; i++) {
				peer.chat(sid, "m" + i);
			}
			StandIn.await(() -> ChatTransportTest.messages(sid).size() == 25);
			home = HomeTest.home();
			chat = openChat(home, sid);
			title = (TextView) chat.findViewById(R.id.chat_title);
			// Empty while the session list is held.
			assertEquals("", title.getText().toString());
		} finally {
			server.chat().sessionListHeld.unlock();
		}
		StandIn.await(() -> "Bob".equals(title.getText().toString()));
		StandIn.await(() -> shown(chat).size() == 20);
		// 25 messages and a page of 20 mean the first shown is m6.
		assertEquals("m6", shown(chat).get(0));
		assertListAboveTheBar(chat);
		// Opening the tools panel must keep the list directly above the input bar.
		chat.findViewById(R.id.chat_bar_more).performClick();
		assertListAboveTheBar(chat);
		// Opening the page clears the session's unread count.
		StandIn.await(() -> ChatTransportTest.session(sid).unReadCount == 0);

		// An empty message is refused; a text with an emoticon goes to the other side.
		EditText input = (EditText) chat.findViewById(R.id.chat_bar_input);
		// Only spaces counts as empty.
		input.setText("   ");
		chat.findViewById(R.id.chat_bar_send).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("hi [smile]");
		chat.findViewById(R.id.chat_bar_send).performClick();
		// The app's own message goes out with identity="0", while the peer writes identity="1".
		assertTrue(peer.readUntil("hi [smile]").contains("identity=\"0\""));
		StandIn.await(() -> shown(chat).contains("hi [smile]"));

		peer.chat(sid, "back");
		awaitReceived(chat, "back");
		// A message arriving in the open chat leaves the count at 0.
		assertEquals(0, (int) ChatTransportTest.session(sid).unReadCount);

		// "back" goes missing here: the next message finds the gap, both are fetched and the chat
		// shows the newest 20; pulling down loads the eight older ones above, in key order.
		ChatMessageManager.getInstance().deleteMessage(last(sid));
		// 25 + "hi [smile]" + "back" = 27 rows, less the deleted one, gives 26.
		StandIn.await(() -> ChatTransportTest.messages(sid).size() == 26);
		peer.chat(sid, "m28");
		StandIn.await(() -> shown(chat).size() == 20 && shown(chat).get(19).equals("m28"));
		assertEquals("back", shown(chat).get(18));
		chat.onRefresh();
		awaitReceived(chat, "m1");
		// The total is 25 + "hi [smile]" + "back" + "m28" = 28, all of them now shown.
		assertEquals(28, shown(chat).size());
		assertEquals("m1", shown(chat).get(0));

		// The fetched ones were seen in the open chat: back on Home, neither the chat tab nor the
		// row marks them unread. Home had their count before the chat showed them.
		chat.findViewById(R.id.base_back_button).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_sessions);
		SessionListAdapter adapter = sessions(list);
		StandIn.await(() -> !adapter.hasUnreadSession());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.title_badge_2).getVisibility());
		// The first row under the header is the one session, and its unread badge is hidden.
		assertEquals(View.GONE, list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.unread_badge_text_view).getVisibility());
	}

	/** The message list fills the page above the input bar, which lies at the bottom or on the open tools panel. */
	private static void assertListAboveTheBar(ChatActivity chat) {
		// Layout has to run first, or the heights and edges below are still 0.
		shadowOf(Looper.getMainLooper()).idle();
		View list = chat.findViewById(R.id.chat_pull_list_view), bar = chat.findViewById(R.id.chat_inputbar);
		View tools = chat.findViewById(R.id.chat_tools_fragment_container);
		assertTrue(list.getHeight() > 0);
		assertEquals(bar.getTop(), list.getBottom());
		// The bar's bottom is the tools panel's top while the panel is shown, or else the root
		// view's height.
		assertEquals(tools.isShown() ? tools.getTop() : chat.findViewById(R.id.chat_root_view).getHeight(), bar.getBottom());
	}

	@Test
	public void failedMessageIsSentAgainAsTheSameMessage() throws Exception {
		// Without the chat connection a message fails after its retries.
		TalkManager.stopConnection();
		// The send below must find no connection.
		StandIn.await(() -> !ConnectionManager.isConnected());
		new ChatTextMessageSendAction("again", sid, null).send();
		// Each step advances the clock 1 s, up to 100 steps, until the row exists and is marked
		// failed; until the first row is saved, last() would throw.
		for (int i = 0; i < 100 && (ChatTransportTest.messages(sid).isEmpty() || last(sid).status != MessageStatus.SEND_FAILED); i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(20);
		}
		assertEquals(MessageStatus.SEND_FAILED, last(sid).status);
		// Restarts the chat connection, so the retry can go out.
		MimiApplication.startTalk();
		StandIn.await(ConnectionManager::isConnected);
		// The row's retry sends the stored message again.
		new ChatRetryMessageSendAction(sid, last(sid), null).send();
		assertTrue(peer.readUntil("again").contains("identity=\"0\""));
		StandIn.await(() -> last(sid).status == MessageStatus.SEND_SUCCESS);
		// Still one row, so the retry reuses the stored row and adds no new one.
		assertEquals(1, ChatTransportTest.messages(sid).size());
	}

	/**
	 * Runs the main looper task by task until the chat shows the received text, then stops the
	 * list's smooth scroll to one past its end, which here would re-post itself without end.
	 */
	static void awaitReceived(ChatActivity chat, String text) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass sleeps 20 ms, then runs at most 100 main-looper tasks; with 500 passes the
		// wait lasts about 10 s plus the task time.
		for (int i = 0; i < 500 && !shown(chat).contains(text); i++) {
			Thread.sleep(20);
			for (int j = 0; j < 100 && !looper.isIdle() && !shown(chat).contains(text); j++) {
				looper.runOneTask();
			}
		}
		messageList(chat).smoothScrollBy(0, 0);
		assertTrue(shown(chat).contains(text));
	}

	static BiBiMessageHistory last(String sid) {
		List<BiBiMessageHistory> all = ChatTransportTest.messages(sid);
		// Throws on an empty session; callers wait for a row first.
		return all.get(all.size() - 1);
	}

	@Test
	public void photoIsUploadedSentAndServedBack() throws Exception {
		// Creates the session in the store, so it has a row in Home's list.
		peer.chat(sid, "send a photo");
		StandIn.await(() -> ChatTransportTest.session(sid) != null);
		ChatActivity chat = openChat(sid);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 64×48 JPEG, so the upload has image bytes to send.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The tools' photo entry, then the camera; the photo taken is written where it was asked for.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		// Registers an activity for the capture intent, so the app finds a camera to start.
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		chat.onToolSelected("IMG");
		// The first entry of the dialog that the photo tool opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = shadowOf(chat).getNextStartedActivity();
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		// The app reads the photo from the path in EXTRA_OUTPUT, so the test writes it there
		// before reporting the result.
		Files.copy(photo.toPath(), shot.toPath());
		// RESULT_OK with no data: the photo is in the file, not in the result.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		StandIn.await(() -> last(sid).type == MessageType.IMAGE && last(sid).status == MessageStatus.SEND_SUCCESS);
		String sent = peer.readUntil("<img");
		Matcher src = Pattern.compile("originalSrc=\"([^\"]+)\"").matcher(sent);
		assertTrue(src.find());
		// The URL the peer received must serve back a non-empty body.
		try (InputStream in = new URL(src.group(1)).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		BiBiMessageHistory img = last(sid);
		assertEquals(MessageType.IMAGE, img.type);
		// The stored image row keeps the uploaded URL in data1.
		assertEquals(src.group(1), img.data1);
		// The photo's row opens it full screen.
		ListView list = messageList(chat);
		// Two rows: the peer's text and the photo.
		StandIn.await(() -> list.getAdapter().getCount() == 2);
		// Position 1 is the photo, sent by the app's own user, so its image view is the right-hand
		// one.
		list.getAdapter().getView(1, null, list).findViewById(R.id.right_chat_image_item).performClick();
		assertEquals(SingleIMGViewer.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageOutsideItsChatIsNotifiedAndOpensIt() throws Exception {
		peer.chat(sid, "ping");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the notification with id 9132, since the session has no observer.
		StandIn.await(() -> shadowOf(nm).getNotification(9132) != null);
		// The notification opens Home, with the session id passed along for Home to use.
		Intent open = shadowOf(shadowOf(nm).getNotification(9132).contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(sid, open.getStringExtra(ChatActivity.KEY_SESSION_ID));

		ChatActivity chat = openChat(sid);
		// Opening the chat removes that notification.
		StandIn.await(() -> shadowOf(nm).getNotification(9132) == null);
		chat.finish();
	}

	@Test
	public void sessionIsRenamedAndReported() throws Exception {
		peer.chat(sid, "hello");
		StandIn.await(() -> ChatTransportTest.session(sid) != null);
		ChatActivity chat = openChat(sid);
		// The button's first part stays on the page while the game news' part is slid off it.
		View shown = ((ViewGroup) chat.findViewById(R.id.chat_title_setting_button)).getChildAt(0);
		int[] at = new int[2];
		shown.getLocationInWindow(at);
		// The first child is shown, has width, and its right edge stays inside the window.
		assertTrue(shown.isShown() && shown.getWidth() > 0 && at[0] + shown.getWidth() <= chat.getWindow().getDecorView().getWidth());
		chat.findViewById(R.id.chat_title_setting_button).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatSettingActivity.class.getName(), open.getComponent().getClassName());
		ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class, open).setup().get();
		((EditText) setting.findViewById(R.id.name_edit)).setText("Pals");
		// The confirm menu item saves the name.
		shadowOf(setting).clickMenuItem(R.id.menu_item_id_confirm);
		// The screen closes, and the new name is stored in the local session.
		StandIn.await(() -> setting.isFinishing() && "Pals".equals(ChatTransportTest.session(sid).name));
		assertEquals("Pals", server.chat().names.get(sid));

		// The same intent opens the settings screen again.
		ChatSettingActivity again = Robolectric.buildActivity(ChatSettingActivity.class, open).setup().get();
		again.findViewById(R.id.chat_report).performClick();
		// Reporting the session also deletes it from the store.
		StandIn.await(() -> again.isFinishing() && ChatTransportTest.session(sid) == null);
		// The server's first report names this session first.
		assertEquals(sid, server.chat().reports.get(0)[0]);
		// The open chat page for the reported session closes as well.
		StandIn.await(chat::isFinishing);
	}
}
