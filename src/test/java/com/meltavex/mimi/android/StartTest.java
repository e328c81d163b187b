/*
 * Boots the app the way the launcher does, under native graphics, follows the activity that the
 * launcher starts and writes screenshots into the target folder. Each test builds the launcher
 * activity from the package's launch intent, takes the next started intent and builds that
 * activity by hand, because Robolectric records starts without performing them. A new user is
 * routed to sign-in. A signed-in user who has already seen the guide is routed to Home, whose feed
 * must show a post before the screenshot is taken.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.SignInActivity;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the API server stand-in and the program, pointed at it, from its launcher intent, as a
 * new user, and saves the screen it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void newUserIsSentToSignIn() throws Exception {
		ApiServer server = StandIn.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is looked up from the launch intent, so the test follows whichever
		// activity the manifest names.
		Activity launcher = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());

		Activity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().visible().get();
		// The feature image is decoded on the image loader's thread, then shown on the main thread.
		ImageView feature = (ImageView) signIn.findViewById(R.id.imageView1);
		// A bounded wait of 100 rounds of 20 ms, about 2 s: the drawable comes from another thread
		// and appears only once the main looper runs the post.
		for (int i = 0; i < 100 && feature.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(feature.getDrawable());
		View root = signIn.getWindow().getDecorView();
		// The image fades in over 100 ms from the first time it is drawn.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		save(root, "start.png");
		server.stop();
	}

	/** A signed-in user, started the same way, gets Home with the feed: saved to target/home.png. */
	@Test
	public void signedInUserSeesHomeWithTheFeed() throws Exception {
		ApiServer server = StandIn.start();
		StandIn.signIn(server, "13600000009");
		SearchTest.post("Hello from the stand-in");
		SettingManager.getInstance().markGuideShown();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = (Activity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
		// Declines the dialog that Home shows on start, so the dialog is no longer over the feed
		// when the screenshot is taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ListView list = HomeTest.feedList(home);
		// The feed counts as loaded once the adapter holds more items than its headers and
		// footers, which means at least one post: with 1 header and 1 footer, a count of 3 passes.
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		save(home.getWindow().getDecorView(), "home.png");
		server.stop();
	}

	private static void save(View root, String name) throws Exception {
		// The bitmap takes the view's laid-out size, so the view must already have been measured;
		// a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// otherwise FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
