/*
 * Drives logout the way the settings screen does, against a stub API server that each test starts
 * in setUp and stops in tearDown. A signed-in app with a chat connection calls UserInfo.logout and
 * then restarts MainActivity. The test then checks every place that holds login state: UserInfo,
 * the account store, SettingManager and TalkManager. It also checks that the server no longer
 * knows the session, that the chat connection closes, and that the restarted MainActivity forwards
 * to SignInActivity.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.SignInActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging out, as the settings screen does: UserInfo.logout, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logoutClearsTheAccountAndTheChatStateAndLeadsToSignIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Signs the app in and connects it to the stub's chat port, so there is a live chat state
		// for logout to tear down.
		ChatPeer.signInApp(server, server.talk().port(), "13600000001");
		// The key is captured now because logout resets it to "", which leaves nothing to ask the
		// server about afterwards.
		String sessionKey = UserInfo.getInstance().getSessionKey();
		assertTrue(server.hasSession(sessionKey));
		// A positive chat user id here makes the zero checked after logout mean something.
		assertTrue(TalkManager.INSTANCE.getUserId() > 0);

		UserInfo.getInstance().logout(app);
		MainActivity.startMainActivity(app, true, null);
		// The server forgets the session some time after the logout call returns, so the test
		// waits for it rather than asserting at once.
		StandIn.await(() -> !server.hasSession(sessionKey));

		assertFalse(UserInfo.getInstance().isLogin());
		assertEquals(0, UserInfo.getInstance().getUserId());
		assertEquals("", UserInfo.getInstance().getSessionKey());
		// The secret key goes back to the default key, not to an empty string as the session key
		// does.
		assertEquals(UserInfo.getDefaultSecretKey(), UserInfo.getInstance().getSecretKey());
		assertNull(new AccountDao().getDefaultAccount(app));
		assertFalse(SettingManager.getInstance().isLogin());
		assertEquals(0, TalkManager.INSTANCE.getUserId());
		assertTrue(TalkManager.INSTANCE.isAccessTokenEmpty());
		StandIn.await(() -> !ConnectionManager.isConnected());

		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TASK drops the back stack, so the screens of the signed-out user can't be returned
		// to.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Building MainActivity from the captured intent shows where a signed-out start leads.
		Activity start = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
