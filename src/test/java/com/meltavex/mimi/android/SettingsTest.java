/*
 * Tests the settings tab, the last page of Home's pager, against a stub server with a signed-in
 * user. The open() helper clicks a row and returns the intent it started, and confirm() presses
 * the positive button of the latest dialog. Results that depend on the server, such as the version
 * check, cache clearing and logout, are polled with StandIn.await because the answers arrive
 * asynchronously.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.SettingBindActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.FeedbackFragment;
import com.meltavex.mimi.android.fragment.ResetPasswordFragment;
import com.meltavex.mimi.android.fragment.SettingIP;
import com.meltavex.mimi.android.fragment.WebFragment;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings tab, HomeActivity's last.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ApiServer server;
	private HomeActivity settings;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(server, "13400000001");
		settings = HomeTest.home();
		((ViewPager) settings.findViewById(R.id.home_pager)).setCurrentItem(3);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the intent the click started, or null if the row started no activity.
	 */
	private Intent open(int row) {
		settings.findViewById(row).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	private static String fragmentOf(Intent intent) {
		return intent.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME);
	}

	private static void confirm() {
		// Clear-cache and logout both ask first, so the tests press the dialog's positive button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void rowsOpenTheirScreensAndTheVersionIsChecked() throws Exception {
		TextView version = (TextView) settings.findViewById(R.id.version_text);
		// The version text is filled after the app asks the server, so the test waits for the
		// up-to-date text followed by the server's version.
		StandIn.await(() -> version.getText().toString().equals("已是最新版本" + StandIn.VERSION));

		Intent faq = open(R.id.item_faq);
		assertEquals(WebFragment.class.getName(), fragmentOf(faq));
		// The FAQ address is built from whatever baseUrl currently is, not from a fixed host.
		assertEquals(com.meltavex.mimi.android.service.ServiceProvider.baseUrl + "/help/faq",
				faq.getBundleExtra(TerminalActivity.ARG_FRAGMENT_ARGS).getString("args_string_url"));
		assertEquals(FeedbackFragment.class.getName(), fragmentOf(open(R.id.item_feedback)));
		assertEquals(SettingBindActivity.class.getName(), open(R.id.item_bind).getComponent().getClassName());
		assertEquals(SettingIP.class.getName(), open(R.id.setting_ip).getComponent().getClassName());

		Intent password = open(R.id.item_password);
		assertEquals(ResetPasswordFragment.class.getName(), fragmentOf(password));
		// Building the terminal activity from the intent shows the password screen as the user
		// would see it.
		TerminalActivity change = Robolectric.buildActivity(TerminalActivity.class, password).setup().get();
		assertEquals(change.getString(R.string.change_password), change.getSupportActionBar().getTitle());
		// The phone field is prefilled with the signed-in user's number.
		assertEquals("13400000001", ((EditText) change.findViewById(R.id.reset_phone)).getText().toString());

		// This row starts a version check; with the server already at StandIn.VERSION, it answers
		// with the up-to-date toast.
		settings.findViewById(R.id.item_toggle).performClick();
		StandIn.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearingTheCacheRemovesTracesAndLocalCaches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long user = UserInfo.getInstance().getUserId();
		// A server-side trace and a local preference give the clear something to remove on both
		// sides.
		server.traces(user).add(7L);
		app.getSharedPreferences("rrfriends", Context.MODE_PRIVATE).edit().putLong("time", 1).commit();
		settings.findViewById(R.id.item_cache_clear).performClick();
		confirm();
		StandIn.await(() -> "清除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.traces(user).isEmpty());
		// The whole rrfriends file is emptied, not just the time entry.
		assertTrue(app.getSharedPreferences("rrfriends", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void logoutLeadsBackToTheStart() throws Exception {
		// Read before logout, since logging out leaves UserInfo with no session to compare
		// against.
		String session = UserInfo.getInstance().getSessionKey();
		settings.findViewById(R.id.item_logout).performClick();
		confirm();
		// Logout is only done once the server has dropped that session.
		StandIn.await(() -> !server.hasSession(session));
		assertFalse(UserInfo.getInstance().isLogin());
		Intent main = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// CLEAR_TASK makes the start screen the only one left, so Back cannot return to Home.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
