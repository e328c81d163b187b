/*
 * Robolectric tests that sign a fresh phone number in, then bind and unbind Weibo and Renren from
 * the settings screen and from BindHubActivity, checking the UI text, UserInfo, the row AccountDao
 * stores and the ApiServer's own record. The bind tests share one signed-in helper and one way of
 * opening the hub, and they differ in which SDK class is told to cancel its login. Each test uses
 * its own phone number, so the server's records for one test never match another test's.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.BindHubActivity;
import com.meltavex.mimi.android.activity.SettingBindActivity;
import com.meltavex.mimi.android.activity.SignInActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;
import com.renn.rennsdk.RennClient;
import com.sina.weibo.sdk.auth.WeiboAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Binding Renren and Weibo accounts through the SDK stand-ins and the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for every test; tearDown stops it, so nothing it holds carries into the
		// next test.
		server = StandIn.start();
		// The cancel flags are static and outlive a test, so both are reset here;
		// cancelledLoginBindsNothing turns one on.
		WeiboAuth.cancel = false;
		RennClient.cancel = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Registers the phone number and signs in with it through the sign-in screen. */
	static void signedIn(ApiServer server, String phone) throws Exception {
		SignInTest.register(server, phone, "secret");
		SignInTest.signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), phone, "secret");
		// Sign-in completes asynchronously, so this waits until UserInfo reports a login before
		// the caller goes on.
		StandIn.await(() -> UserInfo.getInstance().isLogin());
	}

	private static JsonObject stored() {
		// Reads back the account row AccountDao keeps as default, so tests can check what the bind
		// wrote locally.
		return new AccountDao().getDefaultAccount(RuntimeEnvironment.getApplication());
	}

	/** Opens the bind screen of the type from an activity, as its callers do. */
	private static Activity bindHub(int type) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		BindHubActivity.start(from, type);
		// BindHubActivity.start only fires an intent from the plain activity; that intent is then
		// used to build and set up the hub itself.
		return Robolectric.buildActivity(BindHubActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void settingsScreenBindsWeiboAndRenren() throws Exception {
		signedIn(server, "13800000021");
		Activity screen = Robolectric.buildActivity(SettingBindActivity.class).setup().get();
		TextView weibo = (TextView) screen.findViewById(R.id.weibo_status);
		TextView renren = (TextView) screen.findViewById(R.id.renren_status);
		assertEquals("未绑定", weibo.getText().toString());

		screen.findViewById(R.id.weibo_bind_layout).performClick();
		// The label can only be checked once the server has recorded a Weibo id, which means the
		// bind finished.
		StandIn.await(() -> server.sinaId("13800000021") != 0);
		assertEquals("已绑定", weibo.getText().toString());
		// The stored sina_id is read as a double and must equal the server's id exactly, with a
		// delta of 0.
		assertEquals(server.sinaId("13800000021"), stored().getDouble("sina_id"), 0);

		screen.findViewById(R.id.renren_bind_layout).performClick();
		StandIn.await(() -> server.renrenId("13800000021") != 0);
		assertEquals("已绑定", renren.getText().toString());
		assertEquals(server.renrenId("13800000021"), stored().getLong("rr_uid"));
	}

	@Test
	public void bindHubBindsAndUnbindsRenren() throws Exception {
		signedIn(server, "13800000022");
		Activity hub = bindHub(BindHubActivity.TYPE_RENREN);
		Button button = (Button) hub.findViewById(R.id.bind_button);
		assertEquals("绑定人人", button.getText().toString());
		button.performClick();
		StandIn.await(() -> server.renrenId("13800000022") != 0);
		assertTrue(UserInfo.getInstance().isRenrenBound());
		// A successful bind closes the hub.
		assertTrue(hub.isFinishing());

		// A second hub opened after the bind must offer to unbind, which proves the bound state
		// carries over.
		hub = bindHub(BindHubActivity.TYPE_RENREN);
		Button unbind = (Button) hub.findViewById(R.id.bind_button);
		assertEquals("解绑人人", unbind.getText().toString());
		unbind.performClick();
		StandIn.await(() -> !UserInfo.getInstance().isRenrenBound());
		// After unbinding, both the server and the stored row hold 0 for the Renren id.
		assertEquals(0, server.renrenId("13800000022"));
		assertEquals(0, stored().getLong("rr_uid"));
	}

	/** Unbinding an account that the server no longer has bound (code 2) clears the local state too. */
	@Test
	public void accountUnboundElsewhereIsClearedOnUnbind() throws Exception {
		signedIn(server, "13800000023");
		Activity hub = bindHub(BindHubActivity.TYPE_WEIBO);
		hub.findViewById(R.id.bind_button).performClick();
		StandIn.await(() -> server.sinaId("13800000023") != 0);
		assertTrue(UserInfo.getInstance().isWeiboBound());

		boolean[] done = { false };
		// Unbinding through ServiceProvider bypasses the hub, so the server forgets the account
		// while UserInfo still reports it bound.
		ServiceProvider.unbindWeibo((request, response) -> done[0] = true);
		StandIn.await(() -> done[0]);
		hub = bindHub(BindHubActivity.TYPE_WEIBO);
		Button button = (Button) hub.findViewById(R.id.bind_button);
		// The hub still offers to unbind, because the local state was not changed by the direct
		// call.
		assertEquals("解绑微博", button.getText().toString());
		button.performClick();
		StandIn.await(() -> !UserInfo.getInstance().isWeiboBound());
		StandIn.await(() -> button.getText().toString().equals("绑定微博"));
		// The hub stays open here and shows the bind label again, unlike the normal bind in
		// bindHubBindsAndUnbindsRenren, which closes it.
		assertFalse(hub.isFinishing());
	}

	@Test
	public void cancelledLoginBindsNothing() throws Exception {
		signedIn(server, "13800000024");
		// The RennClient used in tests now cancels its login, so the bind never reaches the
		// server.
		RennClient.cancel = true;
		Activity hub = bindHub(BindHubActivity.TYPE_RENREN);
		Button button = (Button) hub.findViewById(R.id.bind_button);
		button.performClick();
		// The button is disabled as soon as it is clicked and is only enabled again when the
		// attempt ends, which is what the next wait relies on.
		assertFalse(button.isEnabled());
		StandIn.await(() -> button.isEnabled());
		assertEquals("绑定失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfo.getInstance().isRenrenBound());
		assertEquals(0, server.renrenId("13800000024"));
	}
}
