/*
 * Drives Home's update check against servers that offer versions newer than the app's. check
 * starts a server with the given version, signs in, opens Home and waits past the address-book
 * prompt for the update dialog. Version 1.1 gives an optional dialog with a put-off button, and
 * its download ends in an install notification. Version 2.0 gives a forced dialog that sets the
 * process-wide update flag, which tearDown clears; this dialog shows again when main sends the
 * user back to Home.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Checking for an update: an optional one can be put off or downloaded, a forced one blocks the
 * screens that check for it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private ApiServer server;
	/**
	 * Kept from check, so tests can afterwards reach Home's notification service, its menu and the
	 * intents it started.
	 */
	private HomeActivity home;

	/** The flag is the app's state for the process: the next tests start without it. */
	@After
	public void tearDown() {
		UserInfo.getInstance().setUpdateRequired(false);
		server.stop();
	}

	private AlertDialog check(String serverVersion) throws Exception {
		server = StandIn.start(serverVersion);
		StandIn.signIn(server, "13700000001");
		// Home's feed checks for an update when it starts, beside the address-book prompt.
		home = HomeTest.home();
		// The address-book permission prompt may be the first dialog, so it is excluded and the
		// wait goes on until another dialog is the latest one.
		return shownUpdate(home.getString(R.string.upload_contacts_permission));
	}

	/** The latest dialog once it is neither of the given prompts. */
	private static AlertDialog shownUpdate(String... prompts) throws Exception {
		// This waits instead of checking once, because the update dialog follows a server reply;
		// dialogs are told apart by their message, so any dialog with a message other than the
		// listed ones counts.
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !Arrays.asList(prompts)
				.contains(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void optionalUpdateCanBePutOff() throws Exception {
		AlertDialog dialog = check("1.1");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(UserInfo.getInstance().isUpdateRequired());
	}

	@Test
	public void offeredPackageIsDownloadedAndOfferedForInstall() throws Exception {
		// The positive button starts the download, which is watched through notification id 1
		// until that notification's text equals the done string.
		check("1.1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		String done = home.getString(R.string.done);
		StandIn.await(() -> {
			Notification n = shadowOf(manager).getNotification(1);
			return n != null && done.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		// The notification's pending intent is unwrapped to the intent it would send, and that
		// intent must open the downloaded file as a package.
		Intent install = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// An archive, as a package is.
		byte[] apk = Files.readAllBytes(Paths.get(install.getData().getPath()));
		// A zip archive begins with the two bytes P and K; they are read as Latin-1, so each byte
		// becomes exactly one character.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
	}

	@Test
	public void forcedUpdateBlocksAndComesBackAfterThePromptRestartsMain() throws Exception {
		AlertDialog dialog = check("2.0");
		// No put-off button is shown, so a forced update cannot be waved away.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertTrue(UserInfo.getInstance().isUpdateRequired());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Publishing asks for the update; its OK restarts main, which comes back to this Home.
		shadowOf(home).clickMenuItem(R.id.option_menu_item_publish);
		String required = home.getString(R.string.update_required_message);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(required, shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so that the click's work is done before the next started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// onNewIntent is protected, so it is called by reflection to hand Home the intent that
		// main produced.
		ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
		// Back on Home the update dialog shows again, still without a put-off button, and the flag
		// is still set.
		assertFalse(shownUpdate(required).getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertTrue(UserInfo.getInstance().isUpdateRequired());
	}
}
