package com.meltavex.mimi.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.stub.ApiServer;

import org.junit.After;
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

	/** The flag is the app's state for the process: the next tests start without it. */
	@After
	public void tearDown() {
		UserInfo.getInstance().setUpdateRequired(false);
	}

	private AlertDialog check(String serverVersion) throws Exception {
		ApiServer server = StandIn.start(serverVersion);
		try {
			StandIn.signIn(server, "13700000001");
			// Home's feed checks for an update when it starts, beside the address-book prompt.
			String prompt = HomeTest.home().getString(R.string.upload_contacts_permission);
			StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& !prompt.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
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
