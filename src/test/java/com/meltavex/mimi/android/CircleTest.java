package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.fragment.CircleFragment;
import com.meltavex.mimi.android.fragment.CrossFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.setting.circle.CircleSettingTypeFragment;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase;
import com.meltavex.stub.ApiServer;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Circles: the user's circle feed (its members' posts), setting the circle (a school or company,
 * hot or searched) and browsing other circles (history and recommendations).
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	private static final String ME = "13800000071", OTHER = "13800000072", THIRD = "13800000073";

	private ApiServer server;
	private Application app;
	private long school, company;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		school = server.circle().addCircle("Peking University", 1);
		company = server.circle().addCircle("Acme Works", 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static JsonObject call(Consumer<INetResponse> request) throws InterruptedException {
		JsonObject[] reply = { null };
		request.accept((q, v) -> reply[0] = (JsonObject) v);
		StandIn.await(() -> reply[0] != null);
		return reply[0];
	}

	/** phone signs up, sets its circle and posts text there through the app's calls, then signs out. */
	private void member(String phone, long circle, String text) throws Exception {
		StandIn.signIn(server, phone);
		call(r -> ServiceProvider.bindCircle(r, circle));
		call(r -> ServiceProvider.postFeed(null, 3, text, 0, 0, 2, 0, null, 0, r));
		UserInfo.getInstance().logout(app);
	}

	private Intent intent(Class<? extends Fragment> screen) {
		return new Intent(app, TerminalActivity.class).putExtra(TerminalActivity.ARG_FRAGMENT_CLASS_NAME, screen.getName());
	}

	private TerminalActivity open(Class<? extends Fragment> screen) {
		return Robolectric.buildActivity(TerminalActivity.class, intent(screen)).setup().get();
	}

	/** Home, its feed switched to the circles section by the first tab's drop-down. */
	private static HomeActivity homeOnCircles() {
		HomeActivity home = HomeTest.homeAfterThePrompt();
		HomeTest.pickSection(home, 2);
		return home;
	}

	private static View circles(HomeActivity home) {
		return HomeTest.fragmentOf(home, CircleFragment.class).getView();
	}

	/** The screen the activity started last. */
	private static TerminalActivity next(Activity from) {
		return Robolectric.buildActivity(TerminalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static Fragment shown(TerminalActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** The ListView under view: the list itself, a pull-to-refresh one's or the first one inside. */
	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof PullToRefreshBase) {
			return (ListView) ((PullToRefreshBase) view).getRefreshableView();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ListAdapter rows(View view) {
		ListAdapter adapter = list(view).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String text(Object feed) {
		return ((FeedItem) feed).getContent(0);
	}

	/** The screen's "完成" menu action, as its options menu makes it. */
	private static View done(TerminalActivity screen) {
		RoboMenu menu = new RoboMenu(screen);
		shown(screen).onCreateOptionsMenu(menu, null);
		return menu.getItem(0).getActionView();
	}

	private static void confirm(View done) {
		done.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myCircleFeedShowsItsMembersPosts() throws Exception {
		member(OTHER, school, "in school");
		member(THIRD, company, "at work");
		StandIn.signIn(server, ME);
		call(r -> ServiceProvider.bindCircle(r, school));

		HomeActivity home = homeOnCircles();
		View screen = circles(home);
		ListAdapter feeds = rows(screen.findViewById(R.id.common_listview));
		StandIn.await(() -> feeds.getCount() == 1);
		assertEquals("in school", text(feeds.getItem(0)));
		assertEquals(app.getString(R.string.circle_name_hint_text, "Peking University"),
				((TextView) screen.findViewById(R.id.circle_name_hint_text)).getText().toString());
		assertEquals(school, new AccountDao().getCircle(app).getNum("circle_id"));

		// A comment made in a post's detail, opened by its picture, shows in the row on the way back.
		ListView list = list(screen.findViewById(R.id.common_listview));
		long feedId = ((FeedItem) feeds.getItem(0)).feedId;
		ActivityController<TerminalActivity> detail = FeedDetailTest.open(home, list, feedId, false);
		FeedDetailTest.send(detail.get(), "hello");
		StandIn.await(() -> FeedDetailTest.comments(FeedDetailTest.list(detail.get())).getCount() == 1);
		FeedDetailTest.back(detail, list, feedId, "1");
	}

	/** No circle yet: its button opens the setting (263); a hot school bound there fills the feed. */
	@Test
	public void settingAHotSchoolFillsTheFeed() throws Exception {
		member(OTHER, school, "in school");
		StandIn.signIn(server, ME);
		HomeActivity home = homeOnCircles();
		ListAdapter feeds = rows(circles(home).findViewById(R.id.common_listview));
		View set = circles(home).findViewById(R.id.circle_no_data_login_btn);
		StandIn.await(() -> set.hasOnClickListeners());
		assertEquals(0, feeds.getCount());
		set.performClick();

		Intent opened = shadowOf(home).peekNextStartedActivity();
		TerminalActivity setting = next(home);
		View done = done(setting);
		StandIn.await(() -> setting.findViewById(R.id.all_school).isShown());
		assertEquals("Peking University", ((TextView) setting.findViewById(R.id.name_school1)).getText().toString());
		setting.findViewById(R.id.item_school1).performClick();
		assertTrue(done.isEnabled());
		confirm(done);
		StandIn.await(() -> setting.isFinishing());
		assertEquals(school, new AccountDao().getCircle(app).getNum("circle_id"));

		shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		StandIn.await(() -> feeds.getCount() == 1);
		assertEquals("in school", text(feeds.getItem(0)));
	}

	/** The search (235) lists the companies whose names hold the key; the one picked is bound. */
	@Test
	public void searchedCompanyIsBound() throws Exception {
		StandIn.signIn(server, ME);
		TerminalActivity setting = open(CircleSettingTypeFragment.class);
		StandIn.await(() -> setting.findViewById(R.id.all_company).isShown());
		setting.findViewById(R.id.all_company).performClick();
		TerminalActivity search = next(setting);
		View done = done(search);
		EditText input = (EditText) search.findViewById(R.id.search_input);
		ListAdapter found = rows(search.findViewById(R.id.result_list_view));
		input.setText("Acme");
		StandIn.await(() -> found.getCount() == 1);
		// A blank key clears the results and asks nothing.
		input.setText("  ");
		assertEquals(0, found.getCount());
		input.setText("Peking");
		StandIn.await(() -> search.findViewById(R.id.empty_view).isShown());
		assertEquals(app.getString(R.string.mimi_circle_search_empty), ((TextView) search.findViewById(R.id.empty_view)).getText().toString());
		input.setText("Ac");
		StandIn.await(() -> found.getCount() == 1);
		found.getView(0, null, null).performClick();
		confirm(done);
		StandIn.await(() -> search.isFinishing());
		assertEquals(company, shadowOf(search).getResultIntent().getLongExtra("id", 0));
		assertEquals(company, new AccountDao().getCircle(app).getNum("circle_id"));
	}

	/** The setting shows its content only once both the school and the company list came. */
	@Test
	public void settingShowsAfterBothHotLists() throws Exception {
		StandIn.signIn(server, ME);
		TerminalActivity host = Robolectric.buildActivity(TerminalActivity.class, intent(Fragment.class)).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new CircleSettingTypeFragment()).commitNow();
		View schools = host.findViewById(R.id.schools), companies = host.findViewById(R.id.companys);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500 && schools.getVisibility() != View.VISIBLE && companies.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			main.runOneTask();
		}
		assertTrue(schools.getVisibility() != companies.getVisibility());
		assertFalse(host.findViewById(R.id.all_school).isShown());
		StandIn.await(() -> schools.isShown() && companies.isShown());
	}

	/** Binding another circle: the circle_bind broadcast refreshes the list, now the new circle's. */
	@Test
	public void bindingChangesTheFeed() throws Exception {
		member(OTHER, school, "in school");
		member(THIRD, company, "at work");
		StandIn.signIn(server, ME);
		call(r -> ServiceProvider.bindCircle(r, school));
		ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class,
				intent(CircleFragment.class)).setup();
		ListAdapter feeds = rows(screen.get().findViewById(R.id.common_listview));
		StandIn.await(() -> feeds.getCount() == 1);

		screen.pause();
		call(r -> ServiceProvider.bindCircle(r, company));
		app.sendBroadcast(new Intent("com.meltavex.mimi.android.circle_bind"));
		shadowOf(Looper.getMainLooper()).idle();
		screen.resume();
		StandIn.await(() -> feeds.getCount() == 1 && "at work".equals(text(feeds.getItem(0))));
		assertEquals(company, new AccountDao().getCircle(app).getNum("circle_id"));
	}

	/** Other circles: recommended and visited ones; a row opens its feed, a history row is removed. */
	@Test
	public void otherCirclesAreBrowsedAndHistoryRemoved() throws Exception {
		member(OTHER, company, "at work");
		StandIn.signIn(server, ME);
		call(r -> ServiceProvider.bindCircle(r, school));
		TerminalActivity cross = open(CrossFragment.class);
		ListView list = list(shown(cross).getView());
		StandIn.await(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("Acme Works", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
		// A hot row shows its arrow, and keeps its 48dp height in the list.
		ImageView arrow = (ImageView) row.findViewById(R.id.item_arrow);
		assertTrue(arrow.isShown() && arrow.getDrawable() != null);
		assertTrue(row.getHeight() >= 48 * row.getResources().getDisplayMetrics().density);
		row.findViewById(R.id.item_layout).performClick();
		ActivityController<TerminalActivity> circle = Robolectric.buildActivity(TerminalActivity.class, shadowOf(cross).getNextStartedActivity()).setup();
		ListAdapter feeds = rows(circle.get().findViewById(R.id.pull_to_refresh_listview));
		StandIn.await(() -> feeds.getCount() == 1);
		assertEquals("at work", text(feeds.getItem(0)));
		// Left, the circle's feed no longer hears of feed changes.
		Fragment feed = shown(circle.get());
		circle.get().onBackPressed();
		circle.pause().stop().destroy();
		assertFalse(((Map<?, ?>) ReflectionHelpers.getField(FeedDataManager.getInstance(), "observers")).containsValue(feed));

		ListAdapter again = rows(shown(open(CrossFragment.class)).getView());
		StandIn.await(() -> again.getCount() == 4);
		View visited = again.getView(1, null, null);
		assertEquals("Acme Works", ((TextView) visited.findViewById(R.id.title_text)).getText().toString());
		visited.findViewById(R.id.action_text).performClick();
		StandIn.await(() -> again.getCount() == 2);
		assertTrue(server.circle().history.values().iterator().next().isEmpty());
	}
}
