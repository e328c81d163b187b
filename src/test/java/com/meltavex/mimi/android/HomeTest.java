/*
 * Exercises Home after sign-in. setUp seeds the server with one post by FRIEND and one by
 * STRANGER, then signs ME in and uploads an address book that holds FRIEND, so the friends section
 * has someone in it. The static helpers (home, homeAfterThePrompt, feedList, fragmentOf,
 * pickSection, tap, readsOnTheBar) are shared with other test classes that reach Home the same
 * way. Each test builds Home through MainActivity, waits on row counts, and then drives tabs,
 * menus, rows and the voice player.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.MainActivity;
import com.meltavex.mimi.android.activity.MoreTabActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.FeedCommentFragment;
import com.meltavex.mimi.android.fragment.FeedFragment;
import com.meltavex.mimi.android.fragment.HotFeedFragment;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedTypedFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.audio.base.SoundPlayer$State;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.stub.ApiServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home after sign-in: the launcher's MainActivity opens HomeActivity, whose first tab shows the
 * "all" feed from /feed/list.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One number per account; ME is the one left signed in for the tests.
	 */
	private static final String ME = "13600000001", FRIEND = "13600000002", STRANGER = "13600000003";

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Both posts are made before ME signs in. STRANGER's is posted last, so it is the newest
		// of the two.
		postAs(FRIEND, "by a friend");
		postAs(STRANGER, "by a stranger");
		StandIn.signIn(server, ME);
		// Friends know each other's number: ME's address book, uploaded, holds FRIEND.
		Object[] reply = { null };
		ServiceProvider.uploadContacts("[{\"name\":\"Friend\",\"phone\":\"" + Methods.encodePhoneNumber(FRIEND) + "\"}]",
				(request, response) -> reply[0] = response);
		StandIn.await(() -> reply[0] != null);
	}

	private void postAs(String phone, String content) throws Exception {
		// Signs in as the author, posts, then logs out, so the next signIn does not follow on from
		// this account.
		StandIn.signIn(server, phone);
		SearchTest.post(content);
		UserInfo.getInstance().logout(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the program as the launcher does and follows it to Home. */
	static HomeActivity home() {
		// Marking the guide shown makes MainActivity route to HomeActivity instead of the guide,
		// the branch GuideTest sees on the second launch.
		SettingManager.getInstance().markGuideShown();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Home is built from MainActivity's own intent, so any extras it carries reach Home.
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	/** The rows of the "all" feed list shown on Home's first tab. */
	static ListView feedList(HomeActivity home) {
		return (ListView) ((RenrenPullToRefreshListView) home.findViewById(R.id.pullToRefreshListView))
				.getRefreshableView();
	}

	private static int rows(ListView list) {
		// Counts only data rows, returning 0 before an adapter is set. The adapter count includes
		// header and footer views, so these are subtracted: one header and one footer with 2 posts
		// give 4 - 1 - 1 = 2.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The fragment of this class that Home shows. */
	static <T> T fragmentOf(HomeActivity home, Class<T> fragment) {
		// Returns the first attached fragment that isInstance accepts, subclasses included. If
		// none is attached, the AssertionError fails the test.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return fragment.cast(f);
			}
		}
		throw new AssertionError(fragment + " not shown");
	}

	private static ListView listOf(HomeActivity home, Class<? extends Fragment> fragment, int pullList) {
		// Like feedList, but looks inside the fragment's own view: pullList is the id of the
		// pull-to-refresh wrapper, and its inner ListView is returned.
		return (ListView) ((RenrenPullToRefreshListView) fragmentOf(home, fragment).getView().findViewById(pullList))
				.getRefreshableView();
	}

	static HomeActivity homeAfterThePrompt() {
		HomeActivity home = home();
		// The first start asks to upload the address book; declining loads the feed.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog is null when no dialog was shown, and the prompt may already be
		// closed, so the negative button is pressed only when the prompt is showing.
		if (prompt != null && prompt.isShowing()) {
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return home;
	}

	@Test
	public void homeShowsTheAllFeedAndKeepsItForTheNextStart() throws Exception {
		ListView list = feedList(homeAfterThePrompt());
		// Two rows, FRIEND's and STRANGER's. The first row after the headers is STRANGER's because
		// it was posted last.
		StandIn.await(() -> rows(list) == 2);
		assertEquals("by a stranger", ((FeedItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent(0));

		// With the server gone, the next start shows the cached list.
		server.stop();
		ListView cached = feedList(home());
		StandIn.await(() -> rows(cached) == 2);
		server = StandIn.start();
	}

	@Test
	public void theTabsReadInTheLanguageOfTheCode() throws Exception {
		HomeActivity home = homeAfterThePrompt();
		// Tab views and title strings pair up by index.
		int[] tabs = { R.id.title_text, R.id.title_3_1, R.id.title_3_2, R.id.title_3_3 };
		int[] titles = { R.string.feed_title, R.string.home_tab_2, R.string.home_tab_3, R.string.home_tab_4 };
		for (int i = 0; i < tabs.length; i++) {
			String shown = ((TextView) home.findViewById(tabs[i])).getText().toString();
			assertEquals(home.getString(titles[i]), shown);
			// The pattern rejects any Latin letter, so each shown title must be written without
			// them. The title is passed as the message when the check fails.
			assertTrue(shown, shown.matches("[^A-Za-z]+"));
		}
	}

	@Test
	public void moreFeedsLoadPageByPageOlderThanTheLastShown() throws Exception {
		// ME adds 25 posts, giving 27 in all with setUp's two.
		for (int i = 0; i < 25; i++) {
			SearchTest.post("mine " + i);
		}
		HomeActivity home = homeAfterThePrompt();
		ListView list = feedList(home);
		// The first page holds 20 rows. onLoadMore fetches the other 7, older than the last shown,
		// for 27.
		StandIn.await(() -> rows(list) == 20);
		fragmentOf(home, FeedFragment.class).onLoadMore();
		StandIn.await(() -> rows(list) == 27);
	}

	/** Taps the selected feed tab for its drop-down and there the section (0 all, 1 friends, 2 circles). */
	static void pickSection(HomeActivity home, int section) {
		// Tapping the selected feed tab opens a popup whose content view is the list of sections.
		home.findViewById(R.id.tag1_btn).performClick();
		ListView sections = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Idling lets the popup lay out its rows. getChildAt counts only visible children, so the
		// section is offset by the first visible position.
		shadowOf(Looper.getMainLooper()).idle();
		sections.getChildAt(section - sections.getFirstVisiblePosition()).performClick();
		// Idles again so the work that the section click posts to the main looper runs before the
		// caller reads the lists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the view as a finger does, through the window, so a view on top takes it. */
	static void tap(View view) {
		int[] at = new int[2];
		// Window coordinates let the event reach whatever view lies on top at that point, which
		// performClick would bypass.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart. The one-second idle then lets the click and
		// any delayed callbacks run.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps a tab and lists the ids of the options menu that the action bar then shows. */
	private static List<Integer> menuOf(HomeActivity home, int tab) {
		// Switching tabs changes the options menu, and the idle lets that run before the menu is
		// read.
		home.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> ids = new ArrayList<>();
		Menu menu = shadowOf(home).getOptionsMenu();
		// Only visible items are listed, so a tab that hides every item gives an empty list.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				ids.add(menu.getItem(i).getItemId());
			}
		}
		return ids;
	}

	@Test
	public void eachTabShowsItsOwnMenuOnceAndTheHotTabNoUpArrow() throws Exception {
		HomeActivity home = homeAfterThePrompt();
		// Tabs are visited in a fixed order, and each must show only its own items, so no item
		// carries over from the tab before.
		assertEquals(Arrays.asList(), menuOf(home, R.id.tag2_btn));
		assertEquals(Arrays.asList(R.id.search_expand, R.id.publish_feed, R.id.search_feed), menuOf(home, R.id.tag3_btn));
		// Home is the program's first screen: up there would close the program.
		showsItsLogoAndNoArrow(home);
		assertEquals(Arrays.asList(), menuOf(home, R.id.tag4_btn));
		assertEquals(Arrays.asList(R.id.option_menu_item_news, R.id.option_menu_item_publish, R.id.option_menu_item_search),
				menuOf(home, R.id.tag1_btn));
		showsItsLogoAndNoArrow(home);
		// The news item shows its word, readable on the bar; a tap on it opens the news, which has none yet.
		View newsItem = MenuItemCompat.getActionView(shadowOf(home).getOptionsMenu().findItem(R.id.option_menu_item_news));
		TextView news = InviteTest.find(newsItem, TextView.class, home.getString(R.string.menu_news));
		assertTrue(news.isShown() && news.getWidth() > 0);
		readsOnTheBar(home, news);
		// The whole height of the bar's column answers, not only the word.
		assertTrue(newsItem.getHeight() >= 48 * home.getResources().getDisplayMetrics().density);
		// Tapped through the window, so the tap goes to the view actually on top of the word.
		tap(news);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreTabActivity.class.getName(), opened.getComponent().getClassName());
		// The controller is kept so destroy can close the news screen at the end.
		ActivityController<MoreTabActivity> tabs = Robolectric.buildActivity(MoreTabActivity.class, opened).setup();
		TextView none = (TextView) tabs.get().findViewById(R.id.fragment_news_empty);
		// The empty-news view appears once the news load finishes with nothing to show.
		StandIn.await(none::isShown);
		assertEquals(home.getString(R.string.news_empty), none.getText().toString());
		tabs.destroy();
	}

	/** The action bar shows Home's logo and neither an up nor a collapse arrow. */
	private static void showsItsLogoAndNoArrow(HomeActivity home) {
		// The toolbar's up and collapse buttons are ImageButtons, so no shown ImageButton child
		// may remain. At least one shown ImageView must hold the same drawable object as getLogo.
		Toolbar bar = (Toolbar) home.findViewById(R.id.action_bar);
		boolean logo = false;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			assertFalse(child instanceof ImageButton && child.isShown());
			logo |= child.isShown() && child instanceof ImageView && ((ImageView) child).getDrawable() == bar.getLogo();
		}
		assertTrue(logo);
	}

	/** The text stands out from the screen's action bar (a contrast of at least 4.5). */
	static void readsOnTheBar(Activity screen, TextView text) {
		// Reads the bar container's private mBackground field and casts it to ColorDrawable; any
		// other background type throws ClassCastException.
		int bar = ReflectionHelpers.<ColorDrawable>getField(screen.findViewById(R.id.action_bar_container), "mBackground").getColor();
		// 4.5 is the WCAG AA minimum for normal text; white on black, for example, gives 21.
		assertTrue(ColorUtils.calculateContrast(text.getCurrentTextColor(), bar) >= 4.5);
	}

	/** The picture of a row opens its comments; its like button shows and counts the like. */
	@Test
	public void aRowsPictureOpensItsCommentsAndItsLikeButtonCounts() throws Exception {
		HomeActivity home = homeAfterThePrompt();
		ListView list = feedList(home);
		View[] row = { null };
		// The condition stores the first data row in row[0], so the wait ends only once that row
		// exists and has a height. Only then is its holder tag read.
		StandIn.await(() -> (row[0] = list.getChildAt(list.getHeaderViewsCount())) != null && row[0].getHeight() > 0);
		FeedAdapter.FeedItemHolder holder = (FeedAdapter.FeedItemHolder) row[0].getTag();
		// The holder comes from the row's tag. Tapping its image area opens a screen showing
		// FeedCommentFragment.
		tap(holder.imageLayout);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(FeedCommentFragment.class.getName(), opened.getStringExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME));

		assertTrue(holder.countView.isShown());
		assertTrue(holder.nicknameView.isShown());
		// After the tap, nicknameView reads 1, the like count.
		tap(holder.nicknameView);
		assertEquals("1", holder.nicknameView.getText().toString());
		// The row on top is the newest feed, the second posted.
		StandIn.await(() -> Long.valueOf(1).equals(server.feeds().get(1).get("like_count")));
	}

	@Test
	public void theFriendsSectionShowsOnlyFriendsFeeds() throws Exception {
		HomeActivity home = homeAfterThePrompt();
		// Section 1 is friends. Only FRIEND is in ME's uploaded contacts, so the list shows one
		// row.
		pickSection(home, 1);
		ListView list = listOf(home, FeedTypedFragment.class, R.id.feed_refresh_layout);
		StandIn.await(() -> rows(list) == 1);
		assertEquals("by a friend", ((FeedItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent(0));
	}

	@Test
	public void theHotTabRanksByLikesAndComments() throws Exception {
		// liked is older than newest, but FRIEND reacts to it. The hot tab, pager page 2, must
		// still rank it first among four rows: setUp's two plus these two.
		long liked = SearchTest.post("liked");
		SearchTest.post("newest");
		server.react(FRIEND, liked, null);
		HomeActivity home = homeAfterThePrompt();
		((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
		ListView list = listOf(home, HotFeedFragment.class, R.id.pull_refresh_list);
		StandIn.await(() -> rows(list) == 4);
		assertEquals("liked", ((FeedItem) list.getAdapter().getItem(list.getHeaderViewsCount())).getContent(0));
	}

	@Test
	public void aVoiceFeedIsFetchedFromItsUrlAndPlayedOnATap() throws Exception {
		// The player has the media it is given: 3 s of it, whatever the bytes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Object[] reply = { null };
		// The post carries three bytes of data and is the newest, so it becomes the top row of
		// three.
		ServiceProvider.postFeed(null, 3, "", 0, 0, 1, 0, new byte[] { 1, 2, 3 }, 3, (request, response) -> reply[0] = response);
		StandIn.await(() -> reply[0] != null);
		ListView list = feedList(homeAfterThePrompt());
		StandIn.await(() -> rows(list) == 3);
		// getView builds the top data row afresh rather than reading a laid-out child, so the
		// click works without waiting for layout.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.voice_view).performClick();
		SoundPlayer player = SoundPlayer.getInstance(RuntimeEnvironment.getApplication());
		StandIn.await(() -> player.getState() == SoundPlayer$State.PLAYING);
		// SoundPlayer is a shared instance, so it is stopped before the next test.
		player.stop();
	}
}
