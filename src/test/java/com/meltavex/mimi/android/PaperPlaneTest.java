/*
 * Follows one paper plane from the chat tab to the catchers and back to Home. Two peers are
 * registered on the stub and the app signs in as a third user. The test opens the start dialog,
 * then the editor, and sends the plane. Home receives the editor's result and shows the success
 * dialog through the shown helper. Then each peer's chat stream and the plane's chat page are
 * checked. tearDown closes the chats and the chat connection before stopping the server, because
 * signInApp keeps a connection open.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.SessionListFragment;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneEditFragment;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneStartDialog;
import com.meltavex.mimi.android.fragment.paperplane.PaperPlaneSuccessDialog;
import com.meltavex.mimi.android.fragment.photo.SingleIMGViewer;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.stub.ApiServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Throwing a paper plane: the editor sends the picture and text, the other users catch it, and
 * Home shows how many caught it and the shares of men and women.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperPlaneTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		ChatScreensTest.closeChats();
		TalkManager.stopConnection();
		server.stop();
	}

	/** Home takes the editor's result and shows the dialog's texts. */
	private static String[] shown(Activity home, Intent request, Intent result) {
		// Delivers the result to Home's onActivityResult, which shows the success dialog. The cast
		// fails if the latest dialog is any other kind.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
		PaperPlaneSuccessDialog dialog = (PaperPlaneSuccessDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(panel(dialog).getBackground());
		// Returns two texts in order: the catch count, then the detail line.
		return new String[] { ((TextView) dialog.findViewById(R.id.progress_count_text)).getText().toString(),
				((TextView) dialog.findViewById(R.id.progress_count_detail)).getText().toString() };
	}

	/** The root of a dialog's own layout. */
	static View panel(Dialog dialog) {
		// The dialog's window puts its layout under android.R.id.content, so child 0 is the root
		// whose background the tests check.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void planeIsCaughtByTheOthers() throws Exception {
		ChatPeer woman = ChatPeer.register(server, "13900000061");
		ChatPeer other = ChatPeer.register(server, "13900000062");
		// Only one catcher gets gender 2 and the other gets none, and the detail text checked
		// later reads 0% and 50%.
		server.invite().genders.put(woman.userId, 2);
		ChatPeer.signInApp(server, server.talk().port(), "13900000063");
		HomeActivity home = HomeTest.home();
		HomeTest.fragmentOf(home, SessionListFragment.class).getView().findViewById(R.id.rl_second_action).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaperPlaneStartDialog);
		// Running the main looper lets the dialog lay out, so the button widths below are real.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog has its own background and room for the words of its buttons.
		assertNotNull(panel(ShadowDialog.getLatestDialog()).getBackground());
		for (int id : new int[] { R.id.cancel, R.id.confirm }) {
			TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
			// The width left inside the padding must hold the measured label, so neither button
			// clips its word.
			assertTrue(button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight()
					>= button.getPaint().measureText(button.getText().toString()));
		}
		// The picked and cropped picture (none here) opens the editor as SessionListFragment does.
		PaperPlaneEditFragment.start(home, null);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// The editor is started for a result with this code, and Home's result handling needs the
		// same request back.
		assertEquals(17884, request.requestCode);
		TerminalActivity editor = Robolectric.buildActivity(TerminalActivity.class, request.intent).setup().get();
		EditText message = (EditText) editor.findViewById(R.id.message);
		// The clear button that text brings up empties it.
		message.setText("typo");
		HomeTest.tap(editor.findViewById(R.id.clear));
		assertEquals("", message.getText().toString());
		message.setText("catch me");
		// A second tap while the plane is on its way sends it no second time.
		TextView done = InviteTest.find(editor.getWindow().getDecorView(), TextView.class, "完成");
		done.performClick();
		// The second tap comes while the first send is still on its way. The check that exactly
		// two plane sessions exist, one per catcher, shows that it sent nothing.
		done.performClick();
		// Runs 500 ms of posted main-thread work so the send can complete and close the editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		StandIn.await(() -> editor.isFinishing());

		Intent result = shadowOf(editor).getResultIntent();
		// Both other registered users caught the plane.
		assertEquals(2, result.getIntExtra("count", 0));
		String[] texts = shown(home, request.intent, result);
		assertEquals(home.getString(R.string.paper_plane_count_format, 2), texts[0]);
		assertEquals(home.getString(R.string.paper_plane_detail_format, "0%", "50%"), texts[1]);
		// Each peer reads its stream up to a plane message, which carries the typed text inside a
		// font tag.
		assertTrue(woman.readUntil("plane_").contains("<font>catch me</font>"));
		assertTrue(other.readUntil("plane_").contains("<font>catch me</font>"));
		assertEquals(2, server.invite().planeSessions.size());

		// The chat tab lists the plane's sessions, their kind from the server; the page of one shows
		// the plane's picture above the chat, and a tap shows it whole.
		String plane = server.invite().planeSessions.get(0);
		// Waits until the app knows the session locally with the type 3 that the server gave it.
		StandIn.await(() -> ChatTransportTest.session(plane) != null && ChatTransportTest.session(plane).type == 3);
		ChatActivity chat = ChatScreensTest.openChat(plane);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_brief_feed).getVisibility());
		chat.findViewById(R.id.chat_brief_feed).performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(SingleIMGViewer.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the picture's full URL on the stub's file path.
		assertTrue(viewer.getStringExtra("url").endsWith("/file/plane_1.jpg"));
		// Closes the peers' connections to the stub.
		woman.close();
		other.close();
	}
}
