package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.SignInActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering with a verification code, and resetting a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Fills the password screen: asks for a code, types it and the password, and submits. */
	private void fill(Activity screen, String phone, String password) throws Exception {
		((EditText) screen.findViewById(R.id.reset_phone)).setText(phone);
		screen.findViewById(R.id.reset_get_code).performClick();
		StandIn.await(() -> server.verifyCode(phone) != null);
		((EditText) screen.findViewById(R.id.reset_verify_code)).setText(server.verifyCode(phone));
		((EditText) screen.findViewById(R.id.reset_password)).setText(password);
		screen.findViewById(R.id.reset_submit).performClick();
	}

	@Test
	public void registerFromTheSignInScreenSignsTheNewUserIn() throws Exception {
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.sign_in_register_button).performClick();
		Intent open = shadowOf(signIn).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(TerminalActivity.class, open).setup().get();
		fill(screen, "13900000001", "first");
		StandIn.await(() -> UserInfo.getInstance().isLogin());

		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() throws Exception {
		SignInTest.register(server, "13900000002", "old");
		Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.sign_in_open_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.forgot_password).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(TerminalActivity.class, open).setup().get();
		fill(screen, "13900000002", "new");
		// The page closes on the answer's thread; its toast is posted to the main thread.
		StandIn.await(() -> screen.isFinishing() && screen.getString(R.string.password_set).equals(ShadowToast.getTextOfLatestToast()));

		SignInTest.signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "13900000002", "new");
		StandIn.await(() -> UserInfo.getInstance().isLogin());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		SignInTest.register(server, "13900000003", "old");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
				.putExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME,
						com.meltavex.mimi.android.fragment.ResetPasswordFragment.class.getName());
		Activity screen = Robolectric.buildActivity(TerminalActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.reset_phone)).setText("13900000003");
		((EditText) screen.findViewById(R.id.reset_verify_code)).setText("000000");
		((EditText) screen.findViewById(R.id.reset_password)).setText("new");
		screen.findViewById(R.id.reset_submit).performClick();
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ApiServer.WRONG_CODE_MSG, ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
	}
}
