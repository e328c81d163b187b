/*
 * Runs Robolectric tests that push JSON payloads into CommonPushNewsManager, either over the stub
 * server's talk connection or by calling the manager directly, then read the notification posted
 * under one fixed id and check which activity its content intent starts. Each test gets a fresh
 * server in setUp, and tearDown stops the talk connection before stopping that server. pushed()
 * cancels every notification first, so a null result means this payload posted nothing.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltavex.mimi.android.activity.CommonPushNotificationRedirectActivity;
import com.meltavex.mimi.android.activity.FeedNewsNotificationRedirectActivity;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.commonpush.CommonPushNewsManager;
import com.meltavex.mimi.android.fragment.WebFragment;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Pushes over the chat connection: the notification, and where tapping it leads by push type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private ApiServer server;
	/**
	 * Comes from the Robolectric application, so the app's own notifications land in this manager.
	 */
	private final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow is what lets the tests look up posted notifications by id; the real manager
	 * offers no such lookup.
	 */
	private final ShadowNotificationManager notifications = shadowOf(manager);

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		TalkManager.stopConnection();
		server.stop();
	}

	/** The intent the push notification starts, or null when none is shown. */
	private Intent pushed(String json) {
		// Without clearing, a notification left by the previous call under the same id would be
		// read back as this payload's result, and the null case could never be seen.
		manager.cancelAll();
		// The manager takes a JSON array, the same shape as the push text sent in the first test,
		// so a single object is wrapped in brackets.
		CommonPushNewsManager.getInstance().showCommonPushNotification("[" + json + "]");
		Notification n = notifications.getNotification(425435275);
		// The saved intent is what the PendingIntent would start, read through its shadow without
		// launching anything.
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void urlPushOpensTheWebPage() throws Exception {
		ChatPeer.signInApp(server, server.talk().port(), "13900000041");
		// sendPush reports whether the push was handed to the signed-in user's connection; false
		// fails the test before any waiting starts.
		assertTrue(server.talk().sendPush(UserInfo.getInstance().getUserId(),
				"[{\"type\":\"1\",\"content\":\"news for you\",\"url\":\"http://web.example/a\"}]"));
		// The push arrives on the connection asynchronously, so the test polls until the
		// notification is posted.
		StandIn.await(() -> notifications.getNotification(425435275) != null);
		Notification n = notifications.getNotification(425435275);
		assertEquals("news for you", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CommonPushNotificationRedirectActivity.class.getName(), tap.getComponent().getClassName());

		// Tapping leads to the redirect activity first; running it with the tap intent shows where
		// it forwards.
		Activity hop = Robolectric.buildActivity(CommonPushNotificationRedirectActivity.class, tap).setup().get();
		// The redirect screen finishes itself once it has started the next screen.
		assertTrue(hop.isFinishing());
		Intent web = shadowOf(hop).getNextStartedActivity();
		assertEquals(WebFragment.class.getName(), web.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		assertEquals("http://web.example/a",
				web.getBundleExtra(TerminalActivity.ARG_FRAGMENT_ARGS).getString("args_string_url"));
	}

	/** Types 2, 4, 7104 (off MIUI) and 3 without a feed open Home from a push; 3 with a feed opens it; others show nothing. */
	@Test
	public void pushTypeChoosesTheScreen() {
		// Each of these types must lead to Home with the same tab and origin extras.
		for (String type : new String[] { "2", "4", "7104" }) {
			Intent home = pushed("{\"type\":\"" + type + "\",\"content\":\"c\",\"title\":\"t\"}");
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(0, home.getIntExtra(HomeActivity.EXTRA_TAB, -1));
			assertEquals(3, home.getIntExtra("from", 0));
		}
		// A feed_id of "0" counts as no feed, so type 3 falls back to Home.
		assertEquals(HomeActivity.class.getName(), pushed("{\"type\":\"3\",\"content\":\"c\",\"feed_id\":\"0\"}").getComponent().getClassName());
		Intent feed = pushed("{\"type\":\"3\",\"content\":\"c\",\"feed_id\":\"42\"}");
		assertEquals(FeedNewsNotificationRedirectActivity.class.getName(), feed.getComponent().getClassName());
		// The feed_id sent as the string "42" arrives as a long extra on the feed redirect intent.
		assertEquals(42, feed.getLongExtra("feed_id", 0));
		assertNull(pushed("{\"type\":\"5\",\"content\":\"c\"}"));
	}
}
