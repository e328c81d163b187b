package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.AboutBiBi;
import com.meltavex.mimi.android.fragment.FeedbackFragment;
import com.meltavex.mimi.android.fragment.WebFragment;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The about screen, the feedback form and the help page they open.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Hosts the fragment as TerminalActivity.start does. */
	static TerminalActivity host(Class<? extends Fragment> fragment, Bundle args) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
				.putExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME, fragment.getName())
				.putExtra(TerminalActivity.ARG_FRAGMENT_ARGS, args);
		return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
	}

	/** Opens the screen the activity started last. */
	static TerminalActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(TerminalActivity.class, intent).setup().get();
	}

	/** Presses the form's submit item in the action bar. */
	static void submit(TerminalActivity screen) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle("提交");
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	@Test
	public void feedbackFromTheAboutScreenReachesTheServer() throws Exception {
		TerminalActivity about = host(AboutBiBi.class, null);
		about.findViewById(R.id.frag_feedback).performClick();
		TerminalActivity form = next(about);
		EditText input = (EditText) form.findViewById(R.id.feedback_input), contact = (EditText) form.findViewById(R.id.feedback_contact);
		// Each field says what it is for.
		assertEquals(form.getString(R.string.feedback_input_hint), String.valueOf(input.getHint()));
		assertEquals(form.getString(R.string.feedback_contact_hint), String.valueOf(contact.getHint()));
		input.setText(" The map is slow ");
		contact.setText("me@example.org");
		submit(form);
		StandIn.await(form::isFinishing);

		assertEquals(1, server.feedback().size());
		assertEquals("The map is slow", server.feedback().get(0)[0]);
		assertEquals("me@example.org", server.feedback().get(0)[1]);
		assertEquals("您的意见已收到，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		TerminalActivity form = host(FeedbackFragment.class, null);
		((EditText) form.findViewById(R.id.feedback_input)).setText("   ");
		submit(form);

		assertEquals("你的意见还未填写哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		assertTrue(server.feedback().isEmpty());
	}

	@Test
	public void helpPagesComeFromTheServerSetting() throws Exception {
		TerminalActivity about = host(AboutBiBi.class, null);
		about.findViewById(R.id.frag_faq).performClick();
		TerminalActivity help = next(about);
		WebView page = (WebView) help.findViewById(R.id.fragment_web_wv);
		assertEquals("http://127.0.0.1:" + server.port() + "/help/faq", shadowOf(page).getLastLoadedUrl());
		assertEquals("常见问题", help.getSupportActionBar().getTitle());

		TerminalActivity form = host(FeedbackFragment.class, null);
		form.findViewById(R.id.feedback_faq).performClick();
		WebView formHelp = (WebView) next(form).findViewById(R.id.fragment_web_wv);
		assertEquals(ServiceProvider.baseUrl + "/help/faq", shadowOf(formHelp).getLastLoadedUrl());
	}

	/** Makes an account and signs it in, as the sign-in dialog does. */
	@Test
	public void aboutShowsTheAccountAndChecksForAnUpdate() throws Exception {
		StandIn.signIn(server, "13700000001");
		TerminalActivity about = host(AboutBiBi.class, null);
		about.findViewById(R.id.frag_user_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("帐号: 13700000001\nID: " + UserInfo.getInstance().getUserId(), message.getText().toString());
		assertTrue(about.findViewById(R.id.about_bibi_logo_image).isShown());
		// The update row asks the server for the latest version.
		about.findViewById(R.id.frag_check_update).performClick();
		StandIn.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
