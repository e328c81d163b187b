/*
 * Drives the first-run guide and the hint window under Robolectric. Each test runs against a
 * server that setUp starts and tearDown stops. The first test signs in and lets MainActivity
 * choose its next screen twice, which shows that the guide appears only on the first launch. It
 * then builds the guide screen from the recorded intent and pages to its end. The second test
 * shows a GuideBlockWindow over a bare activity and checks its pictures, mask, text colours and
 * confirm callback.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.GuideBlockWindow;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.NoTitleTerminalActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.GuideFragment;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first-run guide after sign-in, and the guide hints.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Started anew for every test so sign-ins and data do not carry over; tearDown relies on setUp
	 * having assigned it.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and fully sets up an activity of the given class, then returns the intent it recorded
	 * as its next start. Robolectric returns null when it started none, so callers that
	 * dereference the result expect the activity to always move on.
	 */
	private static Intent startedBy(Class<? extends Activity> launcher) {
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void guideIsShownOnceThenTheLastPageLeadsHome() throws Exception {
		StandIn.signIn(server, "13500000001");
		assertTrue(SettingManager.getInstance().isGuideNeeded());
		// While the guide flag is set, the first launch must route to GuideFragment hosted in
		// NoTitleTerminalActivity.
		Intent guide = startedBy(MainActivity.class);
		assertEquals(NoTitleTerminalActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(GuideFragment.class.getName(), guide.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));
		// Routing to the guide clears the flag, so the second launch goes straight to
		// HomeActivity.
		assertFalse(SettingManager.getInstance().isGuideNeeded());
		assertEquals(HomeActivity.class.getName(), startedBy(MainActivity.class).getComponent().getClassName());

		// Built from the recorded intent so the screen gets the fragment class extra exactly as
		// MainActivity sent it.
		Activity screen = Robolectric.buildActivity(NoTitleTerminalActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.newfeature_guide_vp);
		// Jumps to the last page with smooth scrolling off, so the pager settles on it at once.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		View confirm = null;
		// The pager also keeps neighbouring pages as children, each with a confirm button. Only
		// the last page's button is visible, so the loop keeps that one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.newfeature_guide_confirm_btn);
			if (button.getVisibility() == View.VISIBLE) {
				confirm = button;
			}
		}
		// Its picture carries the word that says what it does.
		assertNotNull(((ImageView) confirm).getDrawable());
		// Confirming must open Home on tab index 1 (the default of -1 would mean the extra is
		// missing) and finish the guide screen.
		confirm.performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra(HomeActivity.EXTRA_TAB, -1));
		assertTrue(screen.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hintWindowShowsItsTipUntilConfirmed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = activity.findViewById(android.R.id.content);
		GuideBlockWindow window = new GuideBlockWindow(activity);
		// A one-element array lets the lambda record the click, because captured locals must be
		// effectively final.
		boolean[] confirmed = { false };
		window.showTip(anchor, "Games are here", v -> {
			confirmed[0] = true;
			window.dismiss();
		});
		assertTrue(window.isShowing());
		// The arrows and the close icon show a picture, and the page shows through the mask.
		for (int id : new int[] { R.id.left_arrow, R.id.right_arrow, R.id.bottom_arrow, R.id.close_button }) {
			assertNotNull(((ImageView) window.getContentView().findViewById(id)).getDrawable());
		}
		// Layout runs only once the main looper drains, so the close button has a nonzero width
		// only after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(window.getContentView().findViewById(R.id.close_button).getWidth() > 0);
		// Pixel (0,0) of the background bitmap lies in the mask. Alpha below 255 means the page
		// shows through, and red below 128 means the mask is dark.
		int mask = ((BitmapDrawable) window.getBackground()).getBitmap().getPixel(0, 0);
		assertTrue(Color.alpha(mask) < 255 && Color.red(mask) < 128);
		assertEquals("Games are here", ((TextView) window.getContentView().findViewById(R.id.message_text)).getText());
		// The tip's words are white on the dark mask.
		for (int id : new int[] { R.id.message_text, R.id.button_ok }) {
			assertEquals(Color.WHITE, ((TextView) window.getContentView().findViewById(id)).getCurrentTextColor());
		}
		// The listener sets the flag and dismisses the window, so the window stays open until OK
		// is clicked.
		window.getContentView().findViewById(R.id.button_ok).performClick();
		assertTrue(confirmed[0]);
		assertFalse(window.isShowing());
	}
}
