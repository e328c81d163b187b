/*
 * Follows three invitation paths, each from the screen that starts it to what the server records.
 * The first is an anonymous chat on a topic with a phone contact, the second anonymous SMS to
 * contacts picked from a list, and the third invitations through feed rows, a share sheet and the
 * Renren friend list. The address book is a content provider registered in setUp, and each test
 * fills its rows. The helpers next, content, find and rows follow TerminalActivity intents and
 * locate views. tearDown closes chats and clears the installed flag and the talk connection before
 * stopping the server.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionListFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.friends.AnonymFragment;
import com.meltavex.mimi.android.friends.InviteFriendsFragment;
import com.meltavex.mimi.android.friends.InviteSMSFragment;
import com.meltavex.mimi.android.friends.InvitedFriendActivity;
import com.meltavex.mimi.android.friends.InvitedToastFragment;
import com.meltavex.mimi.android.friends.PeopleListFragment;
import com.meltavex.mimi.android.friends.RenRenFriendsFragment;
import com.meltavex.mimi.android.friends.ShareActivity;
import com.meltavex.mimi.android.fragment.publish.topic.InviteTopicFragment;
import com.meltavex.mimi.android.talk.chat.ChatSessionManager;
import com.meltavex.mimi.android.utils.ReadContactsService;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.stub.ApiServer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.Collections;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Anonymous chat with a phone contact on a topic, anonymous SMS invitations, and Renren friend
 * invitations, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// rows is static and outlives a test, so it is emptied before the provider is registered
		// under the contacts authority.
		ContactsTest.Contacts.rows.clear();
		Robolectric.setupContentProvider(ContactsTest.Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		ChatScreensTest.closeChats();
		// Reset after every test so a later test does not find the flag still set.
		IWXAPI.installed = false;
		TalkManager.stopConnection();
		server.stop();
	}

	/** The screen that the activity opened next, showing the fragment. */
	static TerminalActivity next(Activity from, Class<?> fragment) {
		// Fails unless the next started intent names the fragment class, then builds the
		// TerminalActivity that shows it. With no started intent, the call throws
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(fragment.getName(), intent.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
	}

	static View content(TerminalActivity screen) {
		// The root view of the fragment placed in the activity's content frame.
		return screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	/** The first view under root that is of the type, or shows the text. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth-first, parent before children, returning null when nothing matches. A null text
		// accepts any view of the type; with a text, the root is cast to TextView, so a text is
		// only given together with a TextView type.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers.
		// Unwrapping gives counts and positions of data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@Test
	public void anonymousChatWithContactOnTopic() throws Exception {
		// The peer's number is the contact's number below without spaces, so choosing the contact
		// reaches this peer.
		ChatPeer peer = ChatPeer.register(server, "13900000051");
		ChatPeer.signInApp(server, server.talk().port(), "13900000052");
		ContactsTest.Contacts.rows.add(new String[] { "7", "Bob", "139 0000 0051" });
		HomeActivity home = HomeTest.home();
		// rl_first_action on the session list opens the people list.
		HomeTest.fragmentOf(home, SessionListFragment.class).getView().findViewById(R.id.rl_first_action).performClick();
		TerminalActivity people = next(home, PeopleListFragment.class);
		ListView list = (ListView) content(people);
		// Position 0 is Bob, the only contact. The next screen receives his name and his number
		// exactly as the address book stores it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(people).getNextStartedActivity();
		assertEquals(InviteTopicFragment.class.getName(), next.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		assertArrayEquals(new String[] { "Bob", "139 0000 0051" },
				next.getBundleExtra(TerminalActivity.ARG_FRAGMENT_ARGS).getStringArray("name_phone"));

		TerminalActivity topics = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
		ListView topicList = (ListView) topics.findViewById(R.id.invite_topic_listview);
		// Waits until the topic list's adapter holds six entries.
		StandIn.await(() -> topicList.getAdapter() != null && topicList.getAdapter().getCount() == 6);
		// The first topic row, under the contact, heads the topics.
		StandIn.await(() -> topicList.getChildCount() > 1);
		TextView heading = (TextView) topicList.getChildAt(1).findViewById(R.id.expand_title);
		assertTrue(heading.isShown());
		assertEquals(topics.getString(R.string.invite_topic_header), heading.getText().toString());
		topicList.performItemClick(topicList.getAdapter().getView(1, null, topicList), 1, 1);
		// Searches the whole decor view for a TextView whose text is exactly the given string,
		// then checks it is enabled before sending.
		TextView send = find(topics.getWindow().getDecorView(), TextView.class, "下一步");
		assertTrue(send.isEnabled());
		send.performClick();
		// The server records the sent topic, and the peer reads until that text arrives. The
		// session whose last message is the topic is then loaded, so its sid can be matched in
		// what the peer received.
		String topic = server.invite().topics.get(0);
		String received = peer.readUntil(topic);
		StandIn.await(() -> topics.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
		BiBiSession session = (BiBiSession) Model.load(BiBiSession.class, "last_msg_text = ?", topic);
		assertTrue(received.contains("sid=\"" + session.sid + "\""));
		// Home's chat tab lists the session under the contact's name.
		home.findViewById(R.id.tag2_btn).performClick();
		ListView sessions = (ListView) home.findViewById(R.id.lv_sessions);
		StandIn.await(() -> rows(sessions).getCount() == 1);
		assertEquals("Bob", ((TextView) rows(sessions).getView(0, null, sessions).findViewById(R.id.username_text_view)).getText().toString());
		// Its chat page keeps the contact's name as title once a message has updated the session,
		// and when one has updated another session of the peer's.
		ChatActivity chat = ChatScreensTest.openChat(home, session.sid);
		// A second session between the same two users, so an update to it can be shown not to
		// retitle the open chat.
		String other = server.talk().createSession(UserInfo.getInstance().getUserId(), peer.userId);
		peer.chat(other, "hey");
		StandIn.await(() -> ChatTransportTest.session(other) != null);
		int[] updated = { 0 };
		ChatSessionManager.IOnChatSessionObserver after = new ChatSessionManager.IOnChatSessionObserver() {
			@Override
			public void onSessionChanged(BiBiSession changed) {
				// Counts session changes whose last message is "hi". Two, one per session, means
				// both messages have been handled.
				updated[0] += "hi".equals(changed.lastMsgText) ? 1 : 0;
			}
		};
		ChatSessionManager.getInstance().addObserver(after);
		peer.chat(session.sid, "hi");
		peer.chat(other, "hi");
		// Told after the chat page, which has posted its update by then.
		StandIn.await(() -> updated[0] == 2);
		// Idles so the title update that the chat page posted runs before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		ChatSessionManager.getInstance().removeObserver(after);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		peer.close();
	}

	@Test
	public void anonymousSmsInviteToChosenContacts() throws Exception {
		StandIn.signIn(server, "13900000053");
		ContactsTest.Contacts.rows.add(new String[] { "1", "Alice", "138 0000 0071" });
		ContactsTest.Contacts.rows.add(new String[] { "2", "Carol", "+86 138 0000 0072" });
		Bundle args = new Bundle();
		args.putBoolean("share", false);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts the fragment from a bare activity, and next builds the screen that this recorded.
		TerminalActivity.startFragment(from, InvitedToastFragment.class, args);
		TerminalActivity toast = next(from, InvitedToastFragment.class);
		// Tapping mengban finishes this screen and opens the AnonymFragment picker.
		toast.findViewById(R.id.mengban).performClick();
		assertTrue(toast.isFinishing());
		TerminalActivity picker = next(toast, AnonymFragment.class);
		ListView list = (ListView) picker.findViewById(R.id.anonym_list);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		picker.findViewById(R.id.anonym_select_all).performClick();
		// Selecting menu item id 1 moves on to the SMS screen with every contact chosen.
		picker.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(1));
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(InviteSMSFragment.class.getName(), next.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));

		TerminalActivity sms = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
		// A send that the server refuses (no name) closes its progress and leaves the screen open.
		sms.findViewById(R.id.invitesmsfragment_buttonok).performClick();
		// Taken right after the click, so this is the progress dialog that the send opened.
		Dialog sending = ShadowDialog.getLatestDialog();
		StandIn.await(() -> !sending.isShowing());
		assertFalse(sms.isFinishing());
		((EditText) sms.findViewById(R.id.invitesmsfragment_ledittext)).setText("Dave");
		sms.findViewById(R.id.invitesmsfragment_buttonok).performClick();
		// The picker finishes as soon as the named send starts; the SMS screen finishes only after
		// the server answers.
		assertTrue(picker.isFinishing());
		StandIn.await(() -> sms.isFinishing());
		// The recorded invite is type, sender, name, numbers and an empty last field. The numbers
		// lose their spaces and +86 ("+86 138 0000 0072" becomes "13800000072") and are joined by
		// commas.
		assertArrayEquals(new String[] { "sms", "13900000053", "Dave", "13800000071,13800000072", "" },
				server.invite().smsInvites.get(0));
	}

	/** The row of this type that Home's feed list shows; null while it shows none. */
	private static View feedRow(ListView list, int type) {
		// Looks only at laid-out children, mapping child i to adapter position firstVisible + i,
		// so a row scrolled out of view counts as absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof FeedItem && ((FeedItem) item).feedType == type) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The control of the row, shown and with a size. */
	private static View shown(View row, int id) {
		View control = row.findViewById(id);
		// Shown, and laid out with a nonzero size, so a tap on it can land.
		assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
		return control;
	}

	@Test
	public void feedRowsUploadTheAddressBookThenInviteTheContactsWithNoAccount() throws Exception {
		// Bob's number is registered, so of the two contacts only Alice has no account.
		SignInTest.register(server, "13900000056", "secret");
		StandIn.signIn(server, "13900000055");
		ContactsTest.Contacts.rows.add(new String[] { "1", "Alice", "138 0000 0081" });
		ContactsTest.Contacts.rows.add(new String[] { "2", "Bob", "139 0000 0056" });
		IWXAPI.installed = true;
		HomeActivity home = HomeTest.homeAfterThePrompt();
		ListView list = HomeTest.feedList(home);
		StandIn.await(() -> feedRow(list, 5) != null && feedRow(list, 5).getHeight() > 0);
		// Empties the started-service queue, so the next service read is the one that the share
		// tap starts.
		while (shadowOf(home).getNextStartedService() != null) {
		}
		shown(feedRow(list, 5), R.id.like_reply);
		HomeTest.tap(shown(feedRow(list, 5), R.id.share_btn));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A slow network: the upload is answered after the progress's time (real time, which FeedUtils reads) is up.
		Thread.sleep(3000);
		// Runs the contact-reading service by hand from the intent the share tap started, with
		// flags 0 and startId 1.
		Robolectric.buildService(ReadContactsService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
		// Once the upload has been answered, the type-5 row gives way to a type-4 row and the
		// progress dialog has closed.
		StandIn.await(() -> feedRow(list, 4) != null && !progress.isShowing());
		assertNull(feedRow(list, 5));
		assertEquals("1", ((TextView) shown(feedRow(list, 4), R.id.like_count)).getText().toString());
		HomeTest.tap(shown(feedRow(list, 4), R.id.invite_friend_btn));
		// The positive button confirms the invitation and leads to the InvitedFriendActivity
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TerminalActivity screen = next(home, InvitedFriendActivity.class);
		screen.findViewById(R.id.btn_wechat_friend).performClick();
		// Each WeChat button sends a request whose scene says where it goes, and lastReq keeps the
		// latest one.
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.lastReq.scene);
		screen.findViewById(R.id.btn_wechat_timeline).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);

		// SMS: the share sheet, with no feed to share, invites the contacts.
		screen.findViewById(R.id.btn_sms).performClick();
		Intent sheet = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), sheet.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
		shown(share.getWindow().getDecorView(), R.id.button_invite_friends).performClick();
		TerminalActivity invites = next(share, InviteFriendsFragment.class);
		ListView contacts = (ListView) content(invites);
		// Both contacts are laid out with a height, so their buttons can be checked as shown.
		StandIn.await(() -> contacts.getChildCount() == 2 && contacts.getChildAt(0).getHeight() > 0);
		View alice = contacts.getChildAt(0);
		shown(alice, R.id.real_name_invite).performClick();
		Intent sms = shadowOf(invites).getNextStartedActivity();
		// The real-name invite opens an smsto: intent with the number as the address book stores
		// it, spaces kept.
		assertEquals("smsto:138 0000 0081", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").startsWith(home.getString(R.string.invite_sms_content)));
		// The anonymous invite goes through the server, which records the number with its spaces
		// removed.
		shown(alice, R.id.anonymous_invite).performClick();
		StandIn.await(() -> home.getString(R.string.send_sucess).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new String[] { "sms", "13900000055", "Alice", "13800000081", "" }, server.invite().smsInvites.get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void renrenFriendIsInvited() throws Exception {
		StandIn.signIn(server, "13900000054");
		boolean[] bound = { false };
		// Binds Renren id 88 on the server before the app records the same id locally.
		com.meltavex.mimi.android.service.ServiceProvider.bindRenren("token", "88", (request, response) -> bound[0] = true);
		StandIn.await(() -> bound[0]);
		UserInfo.getInstance().setRenrenId(RuntimeEnvironment.getApplication(), 88);
		// Friend 88 has one friend: id 501, named Erin, with an empty photo field and a school.
		server.invite().renrenFriends.put(88L, Collections.singletonList(new Object[] { 501L, "Erin", "", "Peking U" }));

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		TerminalActivity.start(from, InvitedFriendActivity.class, null);
		TerminalActivity invite = next(from, InvitedFriendActivity.class);
		invite.findViewById(R.id.btn_renren_friends).performClick();
		Intent next = shadowOf(invite).getNextStartedActivity();
		assertEquals(RenRenFriendsFragment.class.getName(), next.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		TerminalActivity friends = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
		ListView list = ((RenrenPullToRefreshListView) friends.findViewById(R.id.news_list_view)).getListView();
		StandIn.await(() -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("Erin", ((TextView) row.findViewById(R.id.rr_renren_name)).getText().toString());
		// A friend without a photo gets the default one; the header strip and the bottom button,
		// which nothing fills or handles, stay hidden.
		assertNotNull(((ImageView) row.findViewById(R.id.rr_avatar)).getDrawable());
		assertFalse(friends.findViewById(R.id.title_layout).isShown() || friends.findViewById(R.id.invite_renren_friends).isShown());
		// Invites Erin; element 1 of the recorded invite is the friend's id.
		row.findViewById(R.id.rr_renren_invite).performClick();
		StandIn.await(() -> server.invite().renrenInvites.size() == 1);
		assertEquals(501L, server.invite().renrenInvites.get(0)[1]);
	}
}
