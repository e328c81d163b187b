package com.meltavex.mimi.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checking for an update: an optional one can be put off, a forced one blocks the screens that
 * check for it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private AlertDialog check(String serverVersion) throws Exception {
		ApiServer server = StandIn.start(serverVersion);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			UserInfo.getInstance().checkForUpdate(activity, false);
			StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			server.stop();
		}
	}

	@Test
	public void optionalUpdateCanBePutOff() throws Exception {
		AlertDialog dialog = check("1.1");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(UserInfo.getInstance().isUpdateRequired());
	}

	@Test
	public void forcedUpdateBlocks() throws Exception {
		AlertDialog dialog = check("2.0");
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertTrue(UserInfo.getInstance().isUpdateRequired());
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(UserInfo.getInstance().promptRequiredUpdate(screen));
	}
}
