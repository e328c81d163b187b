package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.SignInActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.data.model.AccountModel;
import com.meltavex.mimi.android.fragment.country.CountryItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;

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
 * Signing in with phone number and password through the sign-in screen and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Makes an account through the app's verification code and register calls. */
	static void register(ApiServer server, String phone, String password) throws Exception {
		ServiceProvider.getVerifyCode(phone, null);
		StandIn.await(() -> server.verifyCode(phone) != null);
		boolean[] done = { false };
		ServiceProvider.register(phone, password, (request, response) -> done[0] = true);
		StandIn.await(() -> done[0]);
	}

	/** Opens the sign-in dialog, types the account and presses its login button. */
	static Dialog signIn(Activity signIn, String phone, String password) {
		signIn.findViewById(R.id.sign_in_open_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_or_email_edit)).setText(phone);
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.findViewById(R.id.signin_button).performClick();
		return dialog;
	}

	@Test
	public void signInStoresTheAccountAndSendsTheUserOn() throws Exception {
		register(server, "13800000001", "secret1");
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// The dot of the first page, shown first, stands out from the others.
		List<Integer> dots = new ArrayList<>();
		View indicator = activity.findViewById(R.id.sign_in_indicator);
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				dots.add(paint.getColor());
			}
		});
		assertTrue(indicator.isShown() && dots.size() == 4 && Color.alpha(dots.get(0)) > Color.alpha(dots.get(1)));
		signIn(activity, "13800000001", "secret1");
		StandIn.await(() -> UserInfo.getInstance().isLogin());

		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserInfo.getInstance().getUserId() > 0);
		// the account store keeps the keys for the next start
		JsonObject stored = new com.meltavex.mimi.android.data.dao.AccountDao()
				.getDefaultAccount(RuntimeEnvironment.getApplication());
		assertEquals(UserInfo.getInstance().getSessionKey(), stored.getString("sessionkey"));
		assertEquals(UserInfo.getInstance().getSecretKey(), stored.getString("secretkey"));
		// The store's table is a directory of rows.
		Uri accounts = AccountModel.getInstance().getUri();
		assertEquals("vnd.android.cursor.dir/" + accounts.getLastPathSegment(),
				RuntimeEnvironment.getApplication().getContentResolver().getType(accounts));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		register(server, "13800000002", "secret2");
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Dialog dialog = signIn(activity, "13800000002", "wrong");
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(ApiServer.WRONG_LOGIN_MSG, ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfo.getInstance().isLogin());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
	}

	@Test
	public void emptyOrInvalidInputIsCaughtBeforeAnyRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		Dialog dialog = signIn(activity, "", "secret");
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(activity.getString(R.string.please_input_sign_in_account), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
		// Chinese characters make an account or a password invalid.
		String account = activity.getString(R.string.please_input_phone_or_email_hint);
		signIn(activity, "张三", "secret");
		StandIn.await(() -> account.equals(ShadowToast.getTextOfLatestToast()));
		String password = activity.getString(R.string.please_input_password_hint);
		signIn(activity, "13800000003", "密码");
		StandIn.await(() -> password.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UserInfo.getInstance().isLogin());
	}

	@Test
	public void countryPickedInTheListIsShownInTheDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		activity.findViewById(R.id.sign_in_open_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is a panel wide enough for its fields, and each field says what it takes.
		View panel = PaperPlaneTest.panel(dialog);
		StandIn.await(() -> panel.getWidth() >= 280 * panel.getResources().getDisplayMetrics().density);
		assertTrue(panel.getBackground() != null);
		assertEquals(activity.getString(R.string.please_input_sign_in_account), String.valueOf(((EditText) dialog.findViewById(R.id.phone_or_email_edit)).getHint()));
		assertEquals(activity.getString(R.string.please_input_password), String.valueOf(((EditText) dialog.findViewById(R.id.password_edit)).getHint()));
		dialog.findViewById(R.id.country_code_text).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity countries = Robolectric.buildActivity(TerminalActivity.class, open).setup().get();
		ListView list = (ListView) countries.findViewById(R.id.country_list);
		// The index bar leaves each row's code readable beside it.
		StandIn.await(() -> list.getChildCount() > 1 && list.getChildAt(1).getWidth() > 0);
		View countryCode = list.getChildAt(1).findViewById(R.id.country_code);
		int[] codeAt = new int[2], barAt = new int[2];
		countryCode.getLocationInWindow(codeAt);
		countries.findViewById(R.id.sidrbar).getLocationInWindow(barAt);
		assertTrue(countryCode.isShown() && countryCode.getWidth() > 0 && codeAt[0] + countryCode.getWidth() <= barAt[0]);
		CountryItem second = (CountryItem) list.getAdapter().getItem(2);
		list.performItemClick(null, 2, 2);
		TextView code = (TextView) dialog.findViewById(R.id.country_code_text);
		StandIn.await(() -> code.getText().toString().equals("+" + second.getCountryCode()));
		assertTrue(countries.isFinishing());
	}

	@Test
	public void unreachableServerGivesTheLocalErrorCode() throws Exception {
		server.stop();
		JsonObject[] reply = { null };
		ServiceProvider.checkUpdate((request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		assertEquals(-99, ServiceError.getErrorCode(reply[0]));
	}
}
