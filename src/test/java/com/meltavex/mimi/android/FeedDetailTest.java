package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.FeedNewsNotificationRedirectActivity;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedBaseConverter;
import com.meltavex.mimi.android.fragment.feed.FeedCommentAdapter;
import com.meltavex.mimi.android.fragment.feed.data.FeedCommentItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.detail.FeedCommentActivity;
import com.meltavex.mimi.android.fragment.feed.whisper.CommentEditPager;
import com.meltavex.mimi.android.fragment.photo.SingleIMGViewer;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mimi.android.view.photo.RenrenPhotoBaseView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.stub.ApiServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A feed's detail: its comments, commenting and replying, likes, removing and reporting comments
 * and feeds, and the full-screen photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

	/**
	 * ME stays signed in for every test. OTHER only posts theirs during setup, and its comments
	 * are added later through server.react.
	 */
	private static final String ME = "13800000061", OTHER = "13800000062";

	private ApiServer server;
	private Application app;
	/**
	 * Feed ids that the server assigned when setUp posted the two feeds.
	 */
	private long mine, theirs;

	@Before
	public void setUp() throws Exception {
		// The server must be running before any sign-in or post, because both go through it.
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		// The order matters: theirs is posted first, so server.feeds().get(0) is theirs, which
		// likesOfTheirs depends on.
		StandIn.signIn(server, OTHER);
		theirs = post("their feed");
		// Signing out before signing in as ME makes the next post belong to ME, not OTHER.
		UserInfo.getInstance().logout(app);
		StandIn.signIn(server, ME);
		mine = post("my feed");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Turns a callback request into a blocking call. The response handler stores the reply in a
	 * one-element array, because a lambda can only capture effectively final locals. The method
	 * then waits until the reply is set and returns it. A reply that is not a JsonObject throws
	 * ClassCastException in the handler.
	 */
	private static JsonObject call(Consumer<INetResponse> request) throws Exception {
		JsonObject[] reply = { null };
		request.accept((r, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		return reply[0];
	}

	private static long post(String content) throws Exception {
		// The reply's "feed_id" is the server-assigned id that the tests later look up in lists
		// and in server state.
		return call(r -> ServiceProvider.postFeed(null, 3, content, 0, 0, 2, 0, null, 0, r)).getNum("feed_id");
	}

	/** Where Home's list shows the feed, or -1. */
	private static int at(ListView list, long feedId) {
		// The adapter null check is repeated on every pass because open polls this before Home's
		// list has an adapter. Positions are those of list.getAdapter(), so any header rows count
		// toward the index.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof FeedItem && ((FeedItem) item).feedId == feedId) {
				return i;
			}
		}
		return -1;
	}

	private static TerminalActivity open(long feedId) throws Exception {
		HomeActivity home = HomeTest.homeAfterThePrompt();
		// Opening by the picture (count false) and returning only the activity leaves the
		// controller unused, so callers of this overload never drive the rest of the lifecycle.
		return open(home, HomeTest.feedList(home), feedId, false).get();
	}

	/** The row's holder, as the list shows it. */
	static FeedAdapter.FeedItemHolder row(ListView list, long feedId) {
		// Builds a fresh row at the feed's position and returns its tag as the holder. If the feed
		// is absent, at() gives -1 and getView is called with that position.
		return (FeedAdapter.FeedItemHolder) list.getAdapter().getView(at(list, feedId), null, list).getTag();
	}

	/**
	 * Opens the comments as a tap on the feed's row in a list does (on its picture, or on its comment count),
	 * and waits for them.
	 */
	static ActivityController<TerminalActivity> open(Activity feeds, ListView list, long feedId, boolean count) throws Exception {
		// Home loads its feeds asynchronously, so the row may not exist yet when this is called.
		StandIn.await(() -> at(list, feedId) >= 0);
		FeedAdapter.FeedItemHolder row = row(list, feedId);
		(count ? row.countView : row.imageLayout).performClick();
		// The system hands the intent on through a parcel.
		Parcel parcel = Parcel.obtain();
		// Round-tripping the started intent through a parcel makes every extra go through
		// marshalling, as in a real start. An extra that cannot be parcelled fails here rather
		// than later.
		shadowOf(feeds).getNextStartedActivity().writeToParcel(parcel, 0);
		// Rewinds the parcel to its start, since writing left the position at the end and
		// createFromParcel reads from the current position.
		parcel.setDataPosition(0);
		ActivityController<TerminalActivity> detail = Robolectric.buildActivity(TerminalActivity.class,
				Intent.CREATOR.createFromParcel(parcel)).setup();
		TerminalActivity screen = detail.get();
		// The content (the list under the input bar) shows once the feed and its comments are in.
		View content = (View) screen.findViewById(R.id.feed_comment_list).getParent().getParent();
		StandIn.await(() -> content.getVisibility() == View.VISIBLE);
		// From a row it shows with the comments; the feed's detail, which redraws the header, comes too.
		Object page = screen.getSupportFragmentManager().getFragments().get(0);
		// The first fragment in the manager is the detail page. Its private loadedSecondPart field
		// is read by reflection and must reach 16 before the test goes on.
		StandIn.await(() -> ReflectionHelpers.<Integer>getField(page, "loadedSecondPart") == 16);
		return detail;
	}

	/** Leaves the detail by its back arrow; the list's row of the feed then shows its comment count. */
	static void back(ActivityController<TerminalActivity> detail, ListView list, long feedId, String comments) throws Exception {
		// The back arrow arrives as android.R.id.home, which must finish the detail. The
		// controller then runs the remaining lifecycle so the list's row can refresh.
		shadowOf(detail.get()).clickMenuItem(android.R.id.home);
		assertTrue(detail.get().isFinishing());
		detail.pause().stop().destroy();
		// comments is the expected count text on the list's row, for example "2" after a comment
		// and a reply.
		StandIn.await(() -> comments.equals(row(list, feedId).countView.getText().toString()));
	}

	static ListView list(Activity screen) {
		// The comment list sits inside a pull-to-refresh view. The inner ListView is the one that
		// holds the adapter.
		return ((RenrenPullToRefreshListView) screen.findViewById(R.id.feed_comment_list)).getListView();
	}

	static FeedCommentAdapter comments(ListView list) {
		// The feed header makes the ListView wrap the comment adapter in a HeaderViewListAdapter.
		// Unwrapping it gives positions that start at the first comment, so comment(screen, 0) is
		// the first comment while header() reads position 0 of the outer adapter.
		return (FeedCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static FeedCommentItem comment(Activity screen, int i) {
		return (FeedCommentItem) comments(list(screen)).getItem(i);
	}

	/** The row of comment i as the list shows it. */
	private static View row(Activity screen, int i) {
		ListView list = list(screen);
		// No convert view is passed, so the adapter builds a new row on each call. That row is not
		// the one attached to the list.
		return comments(list).getView(i, null, list);
	}

	/** The feed shown at the top of the list. */
	private static View header(Activity screen) {
		ListView list = list(screen);
		// Position 0 of the outer, header-wrapping adapter is the feed header.
		return list.getAdapter().getView(0, null, list);
	}

	/** A finger put down on the middle of v, where the window shows it, moved by (dx, dy) and lifted. */
	private static void touch(Activity screen, View v, float dx, float dy) {
		int[] at = new int[2];
		// Window coordinates match the decor view's, so events sent to the root land on v. Because
		// they start at the root, parent views can intercept them as they would a real finger,
		// unlike performClick.
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger moves in ten steps, 10 ms apart, each a tenth of the offset. With dx = -800,
		// x moves by -80 per step and ends at x - 800.
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		// The lift comes 110 ms after the press, at the full offset. With dx and dy both zero this
		// is a plain tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// Runs the work the gesture queued on the main looper, such as clicks or page changes,
		// before callers assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.feedcomment_edit_input)).setText(text);
		// The send button reads whichever text was set just before.
		screen.findViewById(R.id.feed_comment_send_button).performClick();
	}

	/** The likes of the feed posted first (theirs) as the server counts them. */
	private Object likesOfTheirs() {
		// Index 0 is the feed posted first, which setUp makes theirs. The value is compared as a
		// Long.
		return server.feeds().get(0).get("like_count");
	}

	private List<Map<String, Object>> kept(long feedId) {
		// The tests index this list in posting order, so get(0) is the first comment kept for the
		// feed.
		return server.feedDetail().comments(feedId);
	}

	@Test
	public void feedOpensWithItsCommentsFromARowAndFromANotification() throws Exception {
		// OTHER's comment is on the server before the detail opens, so it arrives with the first
		// load.
		server.react(OTHER, mine, "first!");
		TerminalActivity screen = open(mine);
		assertEquals(1, comments(list(screen)).getCount());
		assertEquals("first!", comment(screen, 0).content);
		// The header's R.id.times view holds the feed's text.
		assertEquals("my feed", ((TextView) header(screen).findViewById(R.id.times)).getText().toString());

		// Second way in: the notification redirect activity, started with only a feed_id extra,
		// must start FeedCommentActivity.
		Activity hop = Robolectric.buildActivity(FeedNewsNotificationRedirectActivity.class,
				new Intent().putExtra("feed_id", mine)).setup().get();
		Intent detail = shadowOf(hop).getNextStartedActivity();
		assertEquals(FeedCommentActivity.class.getName(), detail.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(FeedCommentActivity.class, detail).setup().get();
		// This page uses its own list id, unlike TerminalActivity's feed_comment_list.
		ListView list = (ListView) page.findViewById(R.id.feed_comment_commentlist);
		StandIn.await(() -> comments(list).getCount() == 1);
		assertEquals("first!", ((FeedCommentItem) comments(list).getItem(0)).content);
		// The first feed with one comment brings the guide, whose mask gives way to the "?" alone.
		View guide = page.findViewById(R.id.reply_panel);
		// isShown needs the view and every ancestor to be visible, so this waits until the guide
		// is really on screen.
		StandIn.await(guide::isShown);
		assertEquals(app.getString(R.string.feed_detail_reply_guide), ((TextView) ((ViewGroup) guide).getChildAt(0)).getText().toString());
		assertTrue(page.findViewById(R.id.reply_arrow).isShown());
		assertNotNull(((ImageView) page.findViewById(R.id.reply_arrow)).getDrawable());
		// A tap on the menu button dismisses the first step of the guide and leaves the bottom
		// button shown.
		page.findViewById(R.id.feed_detail_menu).performClick();
		assertFalse(guide.isShown());
		assertTrue(page.findViewById(R.id.bottom_button).isShown());
		// Above it, the second step tells what the input bar's two pages do.
		TextView help = (TextView) ((ViewGroup) page.findViewById(R.id.bottom_panel)).getChildAt(0);
		assertTrue(help.isShown());
		assertEquals(app.getString(R.string.feed_detail_input_guide), help.getText().toString());
	}

	@Test
	public void commentAndReplyAreSentAndAnEmptyOneIsRefused() throws Exception {
		// Opened by the row's comment count, whose row shows the new count once the detail is left.
		HomeActivity home = HomeTest.homeAfterThePrompt();
		ListView feeds = HomeTest.feedList(home);
		ActivityController<TerminalActivity> detail = open(home, feeds, theirs, true);
		TerminalActivity screen = detail.get();
		send(screen, "   ");
		// A whitespace-only text is refused with a toast. No comment is added, so the next wait
		// counts only the real one.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		send(screen, "hello [哭]");
		StandIn.await(() -> comments(list(screen)).getCount() == 1);
		// The bracketed emoji tag reaches the server exactly as typed.
		assertEquals("hello [哭]", kept(theirs).get(0).get("content"));

		// Tapping a comment makes the next one a reply to it.
		row(screen, 0).findViewById(R.id.feed_comment_item_container).performClick();
		send(screen, "a reply");
		StandIn.await(() -> comments(list(screen)).getCount() == 2);
		// A plain comment's reply_to holds the feed id, while a reply's holds the comment it
		// answers. The map value is an Object, so it is cast to Long and then unboxed.
		assertEquals(theirs, (long) (Long) kept(theirs).get(0).get("reply_to"));
		assertEquals(kept(theirs).get(0).get("comment_id"), kept(theirs).get(1).get("reply_to"));
		assertEquals("a reply", comment(screen, 1).content);
		// Both the comment and the reply count, so the row shows "2".
		back(detail, feeds, theirs, "2");
	}

	/** Native graphics measure the tip's text as drawn, so a clipped tip shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void replyTipGoesOnEitherButtonAndLeavesTheInputBarAndTheListWorking() throws Exception {
		// One comment from OTHER is already there each time the detail opens.
		server.react(OTHER, theirs, "first");
		int[] buttons = { R.id.feed_comment_tip_close, R.id.feed_comment_tip_button };
		// Each round opens the detail again and closes the tip with a different button. Every
		// round sends one comment, so after round i the server holds i + 2: OTHER's one plus i + 1
		// sent. Round 0 waits for 2 and round 1 for 3.
		for (int i = 0; i < buttons.length; i++) {
			TerminalActivity screen = open(theirs);
			View tip = screen.findViewById(R.id.feed_comment_tip_container);
			assertTrue(tip.isShown());
			TextView says = (TextView) screen.findViewById(R.id.feed_comment_left_tip);
			assertTrue(says.isShown() && whole(says));
			assertEquals(app.getString(R.string.feedcomment_reply_tip), says.getText().toString());
			// The tap goes through the window, so any view still covering the button would take it
			// instead.
			touch(screen, screen.findViewById(buttons[i]), 0, 0);
			assertFalse(tip.isShown());
			// The feed's menu, where the tip's mask was, and the input bar answer taps again.
			touch(screen, header(screen).findViewById(R.id.thumb_icon), 0, 0);
			// The feed menu is a popup window, so the app shadow's latest popup is that menu.
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.dismiss();
			((EditText) screen.findViewById(R.id.feedcomment_edit_input)).setText("after the tip");
			touch(screen, screen.findViewById(R.id.feed_comment_send_button), 0, 0);
			// count is copied into its own local because the lambda can only capture an
			// effectively final variable, and i changes.
			int count = i + 2;
			StandIn.await(() -> kept(theirs).size() == count);
		}
	}

	@Test
	public void aFeedWithoutCommentsSaysSo() throws Exception {
		TerminalActivity screen = open(theirs);
		// Below the feed's header: scrolled to, as a user does.
		list(screen).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter's view at position 1 is the notice itself, cast to a TextView.
		TextView none = (TextView) list(screen).getAdapter().getView(1, null, list(screen));
		assertTrue(none.isShown());
		assertEquals(app.getString(R.string.feedcomment_nothing_notice), none.getText().toString());
		assertTrue(whole(none));
	}

	/** The text view is tall enough for its text, which is not clipped. */
	private static boolean whole(TextView text) {
		// Compares the view's laid-out height with the text layout's height plus its total top and
		// bottom padding. getLayout is null until the view is laid out.
		return text.getHeight() >= text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom();
	}

	@Test
	public void theSecondInputPageIsLabelledAsAWhisperAndPostsOne() throws Exception {
		TerminalActivity screen = open(theirs);
		View pager = screen.findViewById(R.id.feed_comment_input_pager);
		// Swiping left by 80% of the pager's width should land on page 1.
		touch(screen, pager, -0.8f * pager.getWidth(), 0);
		assertEquals(1, ((CommentEditPager) pager).getCurrentItem());
		EditText whisper = (EditText) screen.findViewById(R.id.feedcomment_reply_input);
		assertEquals(app.getString(R.string.feedcomment_hint_reply_enable), whisper.getHint().toString());
		whisper.setText("psst");
		touch(screen, screen.findViewById(R.id.feed_comment_send_button), 0, 0);
		StandIn.await(() -> kept(theirs).size() == 1);
		// privacy 1 marks the comment as a whisper. The server stores it as a long, hence 1L.
		assertEquals(1L, kept(theirs).get(0).get("privacy"));
	}

	@Test
	public void feedAndCommentLikesToggle() throws Exception {
		// OTHER's comment is index 0, which the comment-like half of the test toggles.
		server.react(OTHER, theirs, "like me");
		TerminalActivity screen = open(theirs);
		// In the header, the like control that shows the count has the id nickname.
		TextView likes = (TextView) header(screen).findViewById(R.id.nickname);
		likes.performClick();
		// The wait checks the server's count first, and the assertion then checks that the view
		// followed it.
		StandIn.await(() -> likesOfTheirs().equals(1L));
		assertEquals("1", likes.getText().toString());
		likes.performClick();
		StandIn.await(() -> likesOfTheirs().equals(0L));
		assertEquals("0", likes.getText().toString());

		View row = row(screen, 0);
		row.findViewById(R.id.feed_comment_item_like).performClick();
		// The likers set is taken once, and the waits poll that same set object.
		Set<?> likers = (Set<?>) kept(theirs).get(0).get("likers");
		StandIn.await(() -> likers.size() == 1);
		assertTrue(comment(screen, 0).liked);
		// The row captured before the click is checked, so its count text must change in place.
		assertEquals("1", ((TextView) row.findViewById(R.id.feed_comment_item_count)).getText().toString());
		row.findViewById(R.id.feed_comment_item_like).performClick();
		StandIn.await(likers::isEmpty);
		assertFalse(comment(screen, 0).liked);
	}

	/** Long-presses comment i and picks the menu entry with this label. */
	private static void menu(Activity screen, int i, String label) {
		// A long press opens an AlertDialog of labels. The first item whose text equals label is
		// clicked; if none matches, an AssertionError names the missing label.
		row(screen, i).findViewById(R.id.feed_comment_item_container).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int k = 0; k < items.length; k++) {
			if (items[k].toString().equals(label)) {
				shadowOf(dialog).clickOnItem(k);
				return;
			}
		}
		throw new AssertionError(label + " is not in the menu");
	}

	@Test
	public void ownCommentIsDeletedAndAnothersReported() throws Exception {
		// After ME comments, OTHER's "spam" is index 0 and ME's "mine" is index 1.
		server.react(OTHER, theirs, "spam");
		HomeActivity home = HomeTest.homeAfterThePrompt();
		ListView feeds = HomeTest.feedList(home);
		ActivityController<TerminalActivity> detail = open(home, feeds, theirs, false);
		TerminalActivity screen = detail.get();
		send(screen, "mine");
		StandIn.await(() -> comments(list(screen)).getCount() == 2);
		// Only the writer (or the feed's author) may delete a comment.
		assertFalse(comment(screen, 0).deletable);
		assertTrue(comment(screen, 1).deletable);

		// Each comment gone from the list is gone from the header's count, and from the row's on the way back.
		menu(screen, 1, screen.getString(R.string.common_item_name_delete));
		StandIn.await(() -> kept(theirs).size() == 1);
		StandIn.await(() -> comments(list(screen)).getCount() == 1);
		assertEquals("1", ((TextView) header(screen).findViewById(R.id.count)).getText().toString());
		// Picks the entry labelled common_item_name_forward on OTHER's comment. The server then
		// logs one comment report, the list drops the comment, and the server still keeps it, so
		// its size stays 1.
		menu(screen, 0, screen.getString(R.string.common_item_name_forward));
		StandIn.await(() -> server.feedDetail().commentReports.size() == 1);
		StandIn.await(() -> comments(list(screen)).getCount() == 0);
		assertEquals(1, kept(theirs).size());
		// Neither comment is left in the list, so the row's count goes back to "0".
		back(detail, feeds, theirs, "0");
	}

	/** Picks a label in the feed's menu, opened from the button on the feed at the top. */
	private static void feedMenu(Activity screen, String label) {
		// The popup's content view is a ListView whose items are the label strings. A matching
		// item is clicked with a null view; if none matches, an AssertionError names the label.
		header(screen).findViewById(R.id.thumb_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView();
		for (int k = 0; k < items.getCount(); k++) {
			if (items.getItemAtPosition(k).equals(label)) {
				items.performItemClick(null, k, k);
				return;
			}
		}
		throw new AssertionError(label + " is not in the menu");
	}

	@Test
	public void ownFeedIsDeletedAndAnothersReported() throws Exception {
		TerminalActivity screen = open(mine);
		feedMenu(screen, screen.getString(R.string.feed_item_menu_delete));
		// Deleting mine finishes the screen and leaves only theirs on the server.
		StandIn.await(screen::isFinishing);
		assertEquals(1, server.feeds().size());

		HomeActivity home = HomeTest.homeAfterThePrompt();
		ListView feeds = HomeTest.feedList(home);
		TerminalActivity other = open(home, feeds, theirs, false).get();
		feedMenu(other, other.getString(R.string.feed_item_menu_report));
		StandIn.await(other::isFinishing);
		// Each accusation is an array whose first element is the reported feed's id.
		assertEquals(theirs, server.feedDetail().accusations.get(0)[0]);
		// Home drops its row, and a pull to refresh does not bring it back.
		long newer = post("newer");
		touch(home, feeds, 0, 600);
		StandIn.await(() -> at(feeds, newer) >= 0);
		assertEquals(-1, at(feeds, theirs));
	}

	@Test
	public void photoIsShownFullScreenAndATapClosesIt() throws Exception {
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		SingleIMGViewer.launchViewer(chat, "http://127.0.0.1:" + server.port() + "/file/none.jpg", null);
		Intent open = shadowOf(chat).getNextStartedActivity();
		SingleIMGViewer viewer = Robolectric.buildActivity(SingleIMGViewer.class, open).setup().get();
		RenrenPhotoBaseView photo = (RenrenPhotoBaseView) viewer.findViewById(R.id.photo);
		assertNotNull(photo);
		long t = SystemClock.uptimeMillis();
		// A press and lift at the same point, 50 ms apart, is a single tap.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Moves the main looper's clock on by a second so delayed tap handling runs before the
		// finish check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(viewer.isFinishing());
	}
}
