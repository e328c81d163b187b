/*
 * Checks news about the user's feeds, from the server's notify list through the local NewsDAO
 * store to the count broadcast. setUp registers OTHER on the stub, signs in as ME and posts two
 * feeds whose ids the tests react to. A receiver registered in setUp copies each count broadcast's
 * news_count extra into count[0]. Tests therefore reset it to -1 and wait for the expected value,
 * and -1 also stands for a broadcast without the extra.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.MoreTabActivity;
import com.meltavex.mimi.android.data.dao.NewsDAO;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.fragment.news.NewsModel;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.NewsPushService;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * News: the likes and comments other users made on the user's feeds, fetched from /notify/list,
 * kept per feed, counted on Home through the notify_news_count broadcast and read in MoreTabActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * ME is the signed-in app user who owns the feeds; OTHER only reacts to them.
	 */
	private static final String ME = "13800000001", OTHER = "13800000002";

	private ApiServer server;
	private Application app;
	/**
	 * A one-element array so the anonymous receiver can write it; -1 means no broadcast since the
	 * last reset.
	 */
	private final int[] count = { -1 };
	/**
	 * Feed ids the server assigned to the posts "first" and "second".
	 */
	private long first, second;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		app = RuntimeEnvironment.getApplication();
		SignInTest.register(server, OTHER, "secret");
		StandIn.signIn(server, ME);
		first = post("first");
		second = post("second");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				count[0] = intent.getIntExtra("news_count", -1);
			}
		}, new IntentFilter("com.renrne.mimi.android.notify_news_count"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private long post(String content) throws Exception {
		// The answer arrives through the callback, so it is held in an array and waited for.
		JsonObject[] reply = { null };
		ServiceProvider.postFeed(null, 3, content, 0, 0, 2, 0, null, 0,
				(request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		// Returns the id the server gave the new feed, which react calls need.
		return reply[0].getNum("feed_id");
	}

	private void fetchUntilCount(int expected) throws Exception {
		// Resetting first keeps a leftover count equal to the expected one from ending the wait
		// before this fetch has answered.
		count[0] = -1;
		NewsDataManager.getInstance().loadNewsFromNet(false);
		StandIn.await(() -> count[0] == expected);
	}

	@Test
	public void newsIsCountedPerFeedPagedByNotifyIdAndClearedWhenRead() throws Exception {
		// OTHER likes and comments on the first feed and comments on the second. A second like
		// from the same user is refused, and ME's own comment makes no news, so the fetch should
		// count 2 + 1 = 3.
		assertTrue(server.react(OTHER, first, null));
		assertTrue(server.react(OTHER, first, "nice"));
		assertTrue(server.react(OTHER, second, "hi"));
		assertFalse(server.react(OTHER, first, null));
		server.react(ME, first, "my own comment is no news");
		fetchUntilCount(3);
		NewsModel news = NewsDAO.findById(app, first);
		// Both news items about the first feed fold into one row with a count of 2.
		assertEquals(2, news.notifyCount);
		assertTrue(news.hasLikeType() && news.hasCommentType());
		assertEquals(NewsModel.NEWS_STATE_PENDING, news.notifyState);
		assertEquals("second", NewsDAO.findById(app, second).content);
		assertFalse(NewsDAO.findById(app, second).hasLikeType());
		// The three news items have notify ids up to 3, the point the next fetch starts from.
		assertEquals(3, NewsDAO.maxNotifyId(app));

		// The next fetch asks from the largest notify id held, so only the new comment comes and adds up.
		server.react(OTHER, first, "again");
		// The total goes from 3 to 4, and the first feed's count from 2 to 3.
		fetchUntilCount(4);
		assertEquals(3, NewsDAO.findById(app, first).notifyCount);
		// Still one row per feed after the second fetch.
		assertEquals(2, NewsDAO.loadAll(app).size());

		// Reading a feed clears its news; opening the news clears the count.
		count[0] = -1;
		// Reading the second feed takes its 1 off the total: 4 becomes 3.
		NewsDataManager.getInstance().markFeedRead(second);
		StandIn.await(() -> count[0] == 3);
		assertEquals(1, NewsDAO.findById(app, second).notifyState);
		count[0] = -1;
		// Clearing the count zeroes every feed's count, not only the total broadcast.
		NewsDataManager.getInstance().clearNewsCount();
		StandIn.await(() -> count[0] == 0);
		assertEquals(0, NewsDAO.sumNotifyCount(app));
	}

	@Test
	public void moreTabActivityShowsTheNewsAndClearsTheCount() throws Exception {
		server.react(OTHER, first, "nice");
		// One comment on the first feed gives a count of 1 to be cleared.
		fetchUntilCount(1);

		MoreTabActivity.start(app, true);
		Intent open = shadowOf(app).getNextStartedActivity();
		// NEW_TASK is needed because the screen is started from the application context, not from
		// an activity.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Reset before the screen is built so the clearing broadcast it sends is the one waited
		// for.
		count[0] = -1;
		ActivityController<MoreTabActivity> controller = Robolectric.buildActivity(MoreTabActivity.class, open).setup();
		MoreTabActivity tabs = controller.get();
		StandIn.await(() -> count[0] == 0);
		StandIn.await(() -> tabs.findViewById(R.id.title_left) != null);
		// The news row shows the content of the feed it is about.
		assertEquals("first", ((TextView) tabs.findViewById(R.id.title_left)).getText().toString());
		// The fragment stops observing the news when it goes.
		controller.destroy();
	}

	@Test
	public void thePushServiceNotifiesNewNewsAndItsTapOpensTheNews() throws Exception {
		server.react(OTHER, second, "hi");
		// Creates and starts the service once, with start id 1; it fetches the news on its own and
		// posts the notification.
		Robolectric.buildService(NewsPushService.class).create().startCommand(0, 1);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		StandIn.await(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification text is the content of the feed that got the news.
		assertEquals("second", shadowOf(notification).getContentText().toString());

		notification.contentIntent.send();
		// Peeking waits without taking the intent, so the next line can still take it.
		StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MoreTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
