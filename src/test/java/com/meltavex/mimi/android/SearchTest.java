/*
 * Exercises feed search end to end against a stub server: setUp signs in, adds two topics and
 * three feeds, opens the search screen from Home's menu and waits until the hot-topic grid is
 * filled. The tests then submit a query through the fragment and poll the pull-to-refresh result
 * list until it holds the expected row count, checking which empty-state views are shown.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.FeedFragment;
import com.meltavex.mimi.android.fragment.FeedSearchFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Feed search: hot topics from /search/getHotTopics, results from /search/search, the hottest feeds
 * as recommendations when nothing matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private ApiServer server;
	private TerminalActivity activity;
	private FeedSearchFragment search;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Signs in first, because the posts and the search below run as this user.
		StandIn.signIn(server, "13500000001");
		// Two topics, so the grid wait at the end of setUp expects exactly 2 cells.
		server.addTopic("Cats", "cat", "All about cats");
		server.addTopic("Dogs", "dog", "All about dogs");
		// Two of the three feeds contain "cat"; none contains "giraffe", which the no-match test
		// relies on.
		post("my cat sleeps");
		post("a cat and a dog");
		post("the weather");
		// Home's search menu item opens the search screen.
		HomeActivity home = HomeTest.home();
		// Selecting the search item starts a TerminalActivity rather than switching fragments, so
		// the next started intent is built into a real activity.
		HomeTest.fragmentOf(home, FeedFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.option_menu_item_search));
		activity = Robolectric.buildActivity(TerminalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The terminal activity hosts the search fragment as its only fragment.
		search = (FeedSearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
		GridView topics = (GridView) activity.findViewById(R.id.feed_search_topic_grid_view);
		// Tests begin only after the hot topics have loaded, so their results are not raced by
		// that first request.
		StandIn.await(() -> topics.getAdapter().getCount() == 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Static and package-visible so other tests can post feeds the same way; it blocks until the
	 * server answers and returns the new feed_id.
	 */
	static long post(String content) throws Exception {
		// A one-element array lets the callback lambda store the reply, since lambdas cannot
		// assign local variables.
		JsonObject[] reply = { null };
		ServiceProvider.postFeed(null, 3, content, 0, 0, 2, 0, null, 0,
				(request, response) -> reply[0] = (JsonObject) response);
		StandIn.await(() -> reply[0] != null);
		return reply[0].getNum("feed_id");
	}

	private ListView results() {
		// The pull-to-refresh widget wraps the real ListView, which is reached through
		// getRefreshableView.
		return (ListView) ((RenrenPullToRefreshListView) activity.findViewById(R.id.feed_search_request_list_view))
				.getRefreshableView();
	}

	/** The rows of the result list, without its header. */
	private int rows() {
		ListView list = results();
		// Before the first result arrives the adapter is null, counted as 0; header views are
		// subtracted, so one header and two feeds give 2.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void searchingAKeywordListsTheFeedsHoldingItNewestFirst() throws Exception {
		// The query field on the action bar can be read.
		TextView query = (TextView) activity.findViewById(R.id.search_src_text);
		assertTrue(query.isShown());
		HomeTest.readsOnTheBar(activity, query);
		// Submitting through the fragment runs the same path as the keyboard's search action.
		search.onQueryTextSubmit("cat");
		// Only the two feeds containing "cat" match.
		StandIn.await(() -> rows() == 2);
		ListView list = results();
		// Position 0 is the header, so position 1 is the first row; the feed posted second is the
		// newest match and comes first.
		assertEquals("a cat and a dog", ((FeedItem) list.getAdapter().getItem(1)).getContent(0));
		// With matches, the empty-state title and the topic grid are both hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.feed_search_empty_top_title).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.feed_search_topic_grid_view).getVisibility());
	}

	@Test
	public void withNoMatchTheHotFeedsAreRecommendedUnderTheNotice() throws Exception {
		// The no-match notice is hidden until a search finds nothing.
		assertFalse(activity.findViewById(R.id.feed_search_empty_top_tips).isShown());
		search.onQueryTextSubmit("giraffe");
		// Nothing matches, so all three posted feeds come back as hot recommendations.
		StandIn.await(() -> rows() == 3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_search_empty_top_title).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_search_empty_top_tips).getVisibility());
		assertEquals(activity.getString(R.string.feed_search_empty_top_tips),
				((TextView) activity.findViewById(R.id.feed_search_empty_top_tips)).getText().toString());
	}
}
