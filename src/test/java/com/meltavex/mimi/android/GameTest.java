package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.ChatSettingActivity;
import com.meltavex.mimi.android.fragment.chat.ChatActivity;
import com.meltavex.mimi.android.fragment.chat.game.ChatGameManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Truth or dare in a chat between the signed-in user and a second user of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ApiServer server;
	private ChatPeer peer;
	private String sid;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		peer = ChatPeer.pair(server, "13900000021", "13900000022");
		sid = peer.sid;
		peer.chat(sid, "hello");
		// The chat can open only once the app has stored the session the hello created.
		StandIn.await(() -> ChatTransportTest.session(sid) != null);
	}

	@After
	public void tearDown() throws Exception {
		// Closes chats first, then the peer, then the talk connection, and stops the server last.
		ChatScreensTest.closeChats();
		peer.close();
		TalkManager.stopConnection();
		server.stop();
	}

	static ChatGame game(String id) {
		// Returns null while no game with that id is stored, which the tests wait on in both
		// directions.
		return (ChatGame) Model.load(ChatGame.class, "game_id = ?", id);
	}

	@Test
	public void truthGameStartedFromTheChatToolsReachesTheOtherUser() throws Exception {
		ChatActivity chat = ChatScreensTest.openChat(sid);
		chat.onToolSelected("TRUTH");
		Intent open = shadowOf(chat).getNextStartedActivity();
		TerminalActivity screen = Robolectric.buildActivity(TerminalActivity.class, open).setup().get();
		// The starting fragment is the one in android.R.id.content.
		Fragment starter = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView questions = (ListView) starter.getView().findViewById(R.id.question_listview);
		// The questions load asynchronously, and the list is ready once it holds four.
		StandIn.await(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 4);
		// A new session is at level 1: only the first question is open.
		View row = questions.getAdapter().getView(0, null, questions);
		String question = ((TextView) row.findViewById(R.id.question_content)).getText().toString();
		row.findViewById(R.id.question_row).performClick();
		Menu menu = shadowOf(screen).getOptionsMenu();
		// The first options-menu item has an action view, and clicking it brings up the answer
		// dialog.
		MenuItemCompat.getActionView(menu.getItem(0)).performClick();

		Dialog truth = ShadowDialog.getLatestDialog();
		assertNotNull(PaperPlaneTest.panel(truth).getBackground());
		((EditText) truth.findViewById(R.id.edt_answer)).setText("my own answer");
		// Even through btn_cancel, the peer receives a game stanza with the question and the typed
		// answer.
		truth.findViewById(R.id.btn_cancel).performClick();
		String stanza = peer.readUntil("<game");
		assertTrue(stanza.contains(question) && stanza.contains("my own answer"));
		// The stanza carries gameOwner="0" and status="0".
		assertTrue(stanza.contains("gameOwner=\"0\"") && stanza.contains("status=\"0\""));
	}

	@Test
	public void dareGameIsSentWithAPhoto() throws Exception {
		// A fake camera is registered so the image-capture intent resolves to an activity.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		ChatActivity chat = ChatScreensTest.openChat(sid);
		shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		chat.onToolSelected("DARE");
		TerminalActivity screen = Robolectric.buildActivity(TerminalActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		Fragment starter = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ListView questions = (ListView) starter.getView().findViewById(R.id.question_listview);
		StandIn.await(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 4);
		View row = questions.getAdapter().getView(0, null, questions);
		String task = ((TextView) row.findViewById(R.id.question_content)).getText().toString();
		row.findViewById(R.id.question_row).performClick();
		MenuItemCompat.getActionView(shadowOf(screen).getOptionsMenu().getItem(0)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		// The camera writes the photo where it was asked to; the cropper hands back its file.
		Intent capture = shadowOf(screen).getNextStartedActivity();
		// The capture intent names its output file in EXTRA_OUTPUT. The test creates the folders
		// and writes a 32x32 JPEG at quality 90 there.
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(shot.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera result carries no data because the photo is already in the file. The next
		// started activity is the cropper, whose result returns the file's uri in extra_image_uri.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("extra_image_uri", shot));
		String stanza = peer.readUntil("<game");
		// type="2" marks the photo game, and originalSrc holds an http url for the photo.
		assertTrue(stanza.contains("type=\"2\"") && stanza.contains(task) && stanza.contains("originalSrc=\"http://"));
	}

	@Test
	public void truthGameFromTheOtherUserIsAnsweredAndItsAnswersShown() throws Exception {
		// The peer starts a type-1 game with a question and its own answer, and the server returns
		// the game's id.
		String id = server.chat().startGame(sid, peer.userId, 1, "Your secret?", "peer says");
		StandIn.await(() -> game(id) != null);
		ChatGame game = game(id);
		// A received game waiting for an answer is stored with localState 1.
		assertEquals(1, game.localState);
		assertEquals("peer says", game.fromAnswerText);

		// A tap on the game's notification opens Home, which opens the chat with the game.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.await(() -> shadowOf(nm).getNotification(9133) != null);
		// The notification's pending intent holds the intent that the tap would send to Home.
		Intent tap = shadowOf(shadowOf(nm).getNotification(9133).contentIntent).getSavedIntent();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// A short idle lets the chat finish opening before the wait for the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The page fetches its games on opening and its title counts the waiting one, before a user has typed an answer.
		TextView waiting = (TextView) chat.findViewById(R.id.tv_bottom_content);
		StandIn.await(() -> waiting.getText().toString().startsWith("1"));
		Dialog truth = ShadowDialog.getLatestDialog();
		((EditText) truth.findViewById(R.id.edt_answer)).setText("app says");
		truth.findViewById(R.id.btn_confirm).performClick();

		String stanza = peer.readUntil("<game");
		assertTrue(stanza.contains("status=\"1\"") && stanza.contains("app says") && stanza.contains("gameOwner=\"1\""));
		// After confirming, the game reaches localState 5 and a second dialog, different from the
		// answer dialog, shows both answers.
		StandIn.await(() -> game(id).localState == 5 && ShadowDialog.getLatestDialog() != truth
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_second_option) != null);
		Dialog answers = ShadowDialog.getLatestDialog();
		assertTrue(answers != truth && answers.isShowing());
		List<String> shown = Arrays.asList(((TextView) answers.findViewById(R.id.tv_second_option)).getText().toString(),
				((TextView) answers.findViewById(R.id.tv_forth_option)).getText().toString());
		assertTrue(shown.contains("peer says") && shown.contains("app says"));
		// The game's notification is removed once it is answered.
		StandIn.await(() -> shadowOf(nm).getNotification(9133) == null);
		chat.finish();
	}

	@Test
	public void gameInTheSettingsListIsRefused() throws Exception {
		// A type-2 game carries a photo url in place of an answer text.
		String id = server.chat().startGame(sid, peer.userId, 2, "Show your shoes", "http://127.0.0.1/file/none.jpg");
		StandIn.await(() -> game(id) != null);
		ChatActivity chat = ChatScreensTest.openChat(sid);
		chat.findViewById(R.id.chat_title_setting_button).performClick();
		ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView games = (ListView) setting.findViewById(R.id.chatgame_list);
		// The list holds two rows once loaded, and the server's game is at position 1.
		StandIn.await(() -> games.getAdapter().getCount() == 2);
		View row = games.getAdapter().getView(1, null, games);
		assertEquals("Show your shoes", ((TextView) row.findViewById(R.id.game_question_text)).getText().toString());
		row.findViewById(R.id.game_container).performLongClick();
		// The first entry of the long-press dialog refuses the game, which sends status="2".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(peer.readUntil("<game").contains("status=\"2\""));
		// The refused game leaves the local store and the list drops to one row.
		StandIn.await(() -> game(id) == null && games.getAdapter().getCount() == 1);
	}

	@Test
	public void gamesCloseAfterTheirTimeWindows() throws Exception {
		// A waiting game can be answered within the hour only.
		String id = server.chat().startGame(sid, peer.userId, 1, "Late?", "yes");
		// Shifting the server's clock by sendTimeoutMillis puts the reply outside the window, so
		// the server answers with a non-zero code.
		server.chat().clockOffset = ChatGameManager.sendTimeoutMillis;
		JsonObject[] reply = { null };
		ServiceProvider.replyTruthGame(id, "too late", (request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		assertTrue(reply[0].getNum("code") != 0);

		// Kept: a waiting game from the server under an hour old; a stored one whose answers were read
		// under 3 minutes ago.
		long now = System.currentTimeMillis();
		// waiting was sent 60000 ms inside the send window and is kept; old is 1 ms past it and is
		// dropped.
		ChatGame waiting = local("1", 1, now - ChatGameManager.sendTimeoutMillis + 60000, 0);
		ChatGame old = local("2", 1, now - ChatGameManager.sendTimeoutMillis - 1, 0);
		// read was read 60000 ms ago and is kept; readLong is 1 ms past readTimeoutMillis and is
		// dropped.
		ChatGame read = local("3", 5, now, now - 60000);
		ChatGame readLong = local("4", 5, now, now - ChatGameManager.readTimeoutMillis - 1);
		// The stored list comes first and the server list second; the result holds waiting, then
		// read.
		List<?> kept = ChatGameManager.mergeChatGames(Arrays.asList(read, readLong), Arrays.asList(waiting, old));
		assertEquals(Arrays.asList(waiting, read), kept);
	}

	/** A stored waiting game whose answer came while the app was away takes the server's answered state. */
	@Test
	public void storedWaitingGameTakesTheServersAnswer() {
		long now = System.currentTimeMillis();
		ChatGame stored = local("1", 1, now, 0);
		ChatGame answered = local("1", 3, now, 0);
		answered.status = 2;
		answered.replyAnswerText = "yes";
		// Both lists hold game "1". The merge returns the stored object, updated in place with the
		// server's localState and reply text.
		assertEquals(Arrays.asList(stored), ChatGameManager.mergeChatGames(Arrays.asList(stored), Arrays.asList(answered)));
		assertEquals(3, stored.localState);
		assertEquals("yes", stored.replyAnswerText);
	}

	private ChatGame local(String id, int state, long sendTime, long readTime) {
		// The game belongs to the paired session, and callers set only the id, state and the two
		// times.
		ChatGame g = new ChatGame();
		g.gameId = id;
		g.sessionId = sid;
		g.localState = state;
		g.sendTime = sendTime;
		g.readTime = readTime;
		return g;
	}
}
