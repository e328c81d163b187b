/*
 * Shows the feed of one circle in a pull-to-refresh list with paging. onCreate reads the circle
 * name and id, registers as a FeedDataManager observer and listens for a feed-delete broadcast;
 * onCreateView builds the list and adapter; onActivityCreated starts the first refresh. Pull-down
 * and load-more call loadFeeds, and FeedRequestBusiness answers through onResult, which parses
 * with FeedDataParser and hands off to postFeedUpdate. postFeedUpdate changes the adapter and list
 * only through the AppInfo handler. The lifecycle order matters: requestBusiness and feedAdapter
 * must exist before loadFeeds runs, and onDestroy undoes both registrations.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataObserver;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$OnPullEventListener;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$State;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

/**
 * 圈子Feed
 *
 */
public class CircleFeedFragment extends ProgressFragment implements FeedResHandler, FeedDataObserver, OnPullDownListener {
	// 切换Fragment时传递的circleName
	private String circleName;
	// 圈子ID
	private long circleId;
	
	RenrenPullToRefreshListView pullToRefreshListView;

	FeedAdapter feedAdapter;

	// listview
	private ListView listView;
	// fragment contentview
	private RelativeLayout contentView;

	private FeedRequestBusiness requestBusiness;

	/**
	 * Milliseconds, loaded from settings in onCreate and reset after each completed refresh or
	 * failed request; shown as the list's last-updated label.
	 */
	long lastRefreshTime;
	
	/**
	 * A missing feedId falls back to -1, which the id>0 test rejects. A toast appears only if the
	 * adapter confirms the removal: deleteType 1 shows 已删除, 2 shows 已举报, and any other value,
	 * including the default 4, shows nothing.
	 */
	private BroadcastReceiver feedDeleteReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
     		long id = intent.getLongExtra("feedId", -1);
     		int deleteType = intent.getIntExtra("deleteType", 4);
     		if (id>0 && feedAdapter != null) {
     			feedAdapter.removeFeed(id);
     			if (feedAdapter.hasRemoved(id)) {
         			String notice = "";
         			if (deleteType == 1) {
         				notice = "已删除";
         			} else if(deleteType == 2) {
         				notice = "已举报";
         			}
         			if (!"".equals(notice)) {
             			Toast.makeText(AppInfo.getContext(), notice, Toast.LENGTH_SHORT).show();
             		}
         		}
     		}

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// contentView is built in onCreateView, which runs before this method.
		setContentView(contentView);
		super.b(false, true);
		// 根据circle id进行请求
		loadFeeds(true);
	}
 
	/**
	 * Refresh anchors on the newest item and load-more on the oldest. For example, a refresh with
	 * first id 500 sends endId 500 and refresh 1, while load-more with last id 120 sends endId 120
	 * and refresh 0.
	 */
	private void loadFeeds(boolean isRefresh) {
		int refresh = isRefresh ? 1 : 0;
		long endId = isRefresh ? feedAdapter.getFirstId() : feedAdapter.getLastId();
		requestBusiness.request(endId, refresh, circleId, isRefresh);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy unregisters with the same key string, so the two must stay identical.
		FeedDataManager.getInstance().register(this, "CERTAINCIRCLE-F0");
		//初始化lastRefreshTime
		lastRefreshTime = SettingManager.getInstance().getLastRefreshTime();
		
		requestBusiness = new FeedRequestBusiness(this);
		// Without arguments, circleName stays null and circleId stays 0, and that 0 is what every
		// request and parse then uses.
		Bundle args = getArguments();
		if (args != null) {
			//首先获取circle name和circle id
			circleName = args.getString("circleName");
			circleId = args.getLong("circleId");
		}

		setHasOptionsMenu(true);
		ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
		ActionBar actionBar = actionBarActivity.getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(circleName);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.icon_logo);
			actionBar.setDisplayUseLogoEnabled(true);
		}
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives as
		// long as the fragment instance.
		getActivity().registerReceiver(feedDeleteReceiver, new IntentFilter("com.meltavex.mobile.android.feedmenu.delete")); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		D = true;
		//初始化contentView
		contentView = (RelativeLayout) inflater.inflate(
				R.layout.certain_circle_listview, null);
		pullToRefreshListView = (RenrenPullToRefreshListView) contentView.findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshListView.setOnPullDownListener(this);
		pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase$OnPullEventListener() {
            
            // Makes the label update happen once per pull gesture; RESET re-arms it for the next
            // pull.
            private boolean timeUpdatePending = true;
            
            @Override
            public final void onPullEvent(PullToRefreshBase$State state) {
                if (timeUpdatePending && state == PullToRefreshBase$State.PULL_TO_REFRESH) {
                    timeUpdatePending = false;
                    pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateFormat.formatTime(lastRefreshTime));
                } else if (state == PullToRefreshBase$State.RESET) {
                    timeUpdatePending = true;
                }
            }
        });
        // Stays hidden until a successful response carries has_more equal to 1.
        pullToRefreshListView.hideLoadMore(); // 初始的时候没有更多
        //获取listView从而设置其adapter
		listView = pullToRefreshListView.getRefreshableView();
		listView.setClipToPadding(true);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// loadFeeds dereferences feedAdapter, so it must be created before onActivityCreated calls
		// loadFeeds.
		feedAdapter = new FeedAdapter(getActivity());
		listView.setAdapter(feedAdapter);
		// Returns ProgressFragment's own root, into which onActivityCreated later places
		// contentView through setContentView.
		View mRoot = super.onCreateView(inflater, container, savedInstanceState);
		mRoot.setBackgroundResource(R.drawable.background);
		return mRoot;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Delegates to the activity's back handling and consumes the item by returning true.
			getActivity().onBackPressed();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@SuppressWarnings("unchecked")
	private void postFeedUpdate(final boolean success, final boolean isRefresh, final boolean clearCache, final boolean isRestore, 
			final SparseArrayCompat feedData, final boolean hasMore) {

		// Every adapter and list change for a response goes through this posted runnable rather
		// than running in the caller.
		AppInfo.getHandler().post(new Runnable() {

			@Override
			public void run() { 
				boolean insertFeed = false;
					//请求失败
				if (!success) {
					pullToRefreshListView.onRefreshComplete();
					// A failed request still stamps the refresh time, so the next pull label shows
					// the failure time.
					lastRefreshTime = System.currentTimeMillis();
					SettingManager.getInstance().setLastRefreshTime(false,lastRefreshTime);
					pullToRefreshListView.onLoadMoreComplete();
					
					if (feedAdapter != null) {
						// 判断当前FeedAdapter是否为空
						boolean isEmpty = (feedAdapter != null && feedAdapter.getCount() == 0);
						// The network error text is used only when nothing is displayed; items
						// already shown stay on screen after a failure.
						if (isEmpty) {
							f(true); 
							setEmptyText("网络不给力哦");
						} else {
							f(false);
						}
					}
					e(true);
				}
				//请求成功，feedData可能为空也可能不为空
				else {
					if (insertFeed) {
						ArrayList<FeedItem> insertList = (ArrayList<FeedItem>) feedData.get(FeedDataParser.KEY_INSERT_FEEDS.intValue());
						FeedDataParser.prepareInsertList(feedAdapter.getData(), insertList);
						feedAdapter.insertItems(insertList);
					} else if (isRefresh) {
						
						//clearCache字段：是否清除缓存
						if (clearCache) { 
							//如果清除缓存，就替换掉feedAdapter的原有数据组
							feedAdapter.setData(feedData);
						} else {
							// Without clearCache, refreshed items are merged with flag false,
							// while load-more at the next branch passes true.
							feedAdapter.addData(feedData, false);
						}
						pullToRefreshListView.onRefreshComplete();
						lastRefreshTime = System.currentTimeMillis();
						SettingManager.getInstance().setLastRefreshTime(false, lastRefreshTime);
					}
					//加载更多
					else {
						feedAdapter.addData(feedData, true);
						pullToRefreshListView.onLoadMoreComplete();
					}

					if (feedAdapter != null) {
						// 判断当前FeedAdapter是否为空
						boolean isEmpty = (feedAdapter != null && feedAdapter.getCount() == 0);
						if (isEmpty) {
							f(true);
							setEmptyText("暂无数据");
						} else {
							f(false);
						}
					}
					e(true);
					
					// The has_more flag from the response decides whether the load-more footer is
					// offered again.
					if (hasMore) {
						pullToRefreshListView.showLoadMore();
					} else {
						pullToRefreshListView.hideLoadMore();
					}
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int requestType, JsonObject response) {
		Log.d("lee", " circlefeedfragment response");
		
		// Results arriving after the fragment is gone are dropped before anything touches views.
		if (!Methods.isFragmentAlive(this)) {
			return;
		}
		// A null response posts nothing, so neither indicator is completed for it.
		if (response != null) {
			boolean success = ServiceError.isSuccess(response, true);
			
			if (!success) {
				postFeedUpdate(success, false, false, false, null, false);
				return;
			} else {
				// 101 为刷新请求
				boolean isRefresh = requestType == 101;
			 
				// When is_delete_localcache is 1, the parser is told to drop local data and
				// postFeedUpdate replaces the adapter contents.
				boolean deleteLocalCache = response.getLong("is_delete_localcache") == 1;
				
				//如果has_more字段的值为1说明还有更多feed，为0则没有
				boolean hasMore = (response.getLong("has_more") == 1);

				// The parser receives the adapter's current items and the circle id, so its output
				// depends on what is already shown.
				SparseArrayCompat feedData =
						FeedDataParser.parse(response, feedAdapter.getData(), deleteLocalCache, circleId);
				// 判断数据是否为空
				boolean isEmpty = true;
				if (feedData == null) {
					isEmpty = true;
				} else {
					// The count is the size of the KEY_FEEDS list plus the size of the
					// KEY_EXTRA_FEEDS list. The result changes only the log line, since both
					// branches post with the same flags.
					isEmpty = ((ArrayList<FeedItem>)(feedData.get(FeedDataParser.KEY_FEEDS))).size() +
						((ArrayList<FeedItem>)(feedData.get(FeedDataParser.KEY_EXTRA_FEEDS))).size() == 0;
				}
				if (isEmpty) {
					postFeedUpdate(success, isRefresh, deleteLocalCache, false, feedData, hasMore);
					Log.d("lee", " certain feed data empty");
				} else{
					Log.d("lee", " refresh "+ isRefresh + feedData.size());
					postFeedUpdate(true, isRefresh, deleteLocalCache, false, feedData, hasMore);
				}

			}
		}

	}

	@Override
	public final void onDataChanged(String eventType, Object... data) {
		// Only "F1" events are handled, and data[0] must be a FeedItem; the adapter update is
		// posted to the handler like the other changes.
		if (eventType.equals("F1")) {
			Log.d("lee", " certain circle feed modified");
			final FeedItem item = (FeedItem)data[0];
				AppInfo.getHandler().post(new Runnable(){
					@Override
					public void run() {
						feedAdapter.updateItem(item);
					}
				});
			
		}

	}

	@Override
	public final void onRefresh() {
		// A pull-down always runs a refresh anchored on the first id.
		loadFeeds(true);
	}

	@Override
	public final void onLoadMore() {
		// The load-more footer runs a paging request anchored on the last id.
		loadFeeds(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; getActivity must still return the host when
		// this runs.
		this.getActivity().unregisterReceiver(feedDeleteReceiver);
		FeedDataManager.getInstance().unregisterObserver("CERTAINCIRCLE-F0");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared SoundPlayer every time the fragment pauses.
		SoundPlayer.getInstance(AppInfo.getContext()).stop();
	}
}
