/*
 * Shows one type of feed in a pull-to-refresh list inside a progress fragment, fed by a local
 * cache and by network pages. onCreate registers with FeedDataManager and for delete broadcasts,
 * and onActivityCreated posts event 04; a list delivered as event 05 is shown as local data or,
 * when empty, triggers a network refresh through FeedRequestBusiness. onResult parses each network
 * page and either shows it directly or, when the server asks to clear local cache, hands it to
 * FeedDataManager as event 24, while results arriving as event 25 are shown with the cache
 * cleared. Every display change funnels through postFeedUpdate, which runs on the UI handler and
 * shares the adapter, refresh controls, needRefresh and lastRefreshTime.
 */
package com.meltavex.mimi.android.fragment.feed;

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
import com.meltavex.mimi.android.activity.HomeActivity;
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
import com.meltavex.mobile.android.ui.view.pulltorefresh.*;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public class FeedTypedFragment extends ProgressFragment implements FeedResHandler, RefreshAbleFragment,
        FeedDataObserver, OnPullDownListener
{
    // Inflated in onCreateView and installed as content in onActivityCreated, so that order of
    // lifecycle calls is required.
    private RelativeLayout rootLayout;
    RenrenPullToRefreshListView refreshLayout;
    ListView listView;
    // Created in onCreateView; loadFeeds, onResult and the success path of postFeedUpdate use it
    // without null checks, so they require onCreateView to have run.
    FeedAdapter adapter;
    private FeedRequestBusiness requestBusiness;
    // Read from the feed_type argument, 0 without arguments, and sent with every request.
    private int feedType;
    private boolean noArguments = false;
    // When set, the next successful update schedules one refresh 100 ms later and clears the flag,
    // so it fires once.
    boolean needRefresh = false;

    // Loaded from SettingManager in onCreate, stamped and saved whenever a refresh completes or
    // any request fails, and shown as the last-updated label when a pull starts.
    long lastRefreshTime;

    // Registered for the delete broadcast in onCreate. Missing extras default to feedId -1 and
    // deleteType 4; non-positive ids and a not-yet-created adapter are ignored.
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            long feedId = intent.getLongExtra("feedId", -1);
            int deleteType = intent.getIntExtra("deleteType", 4);
            if (feedId > 0 && adapter != null)
            {
                adapter.removeFailed(feedId);

                // removeFailed runs even if nothing is removed. A toast appears only when an item
                // was removed: type 1 shows the deleted message, type 2 the reported message, and
                // other types show nothing.
                if (adapter.removeFeed(feedId))
                {
                    String str = "";
                    if (deleteType == 1)
                    {
                        str = "已删除";
                    }
                    else if (deleteType == 2)
                    {
                        str = "已举报";
                    }
                    if (!"".equals(str))
                    {
                        Toast.makeText(AppInfo.getContext(), str, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    // Every adapter and view change runs in a runnable posted to the UI handler. On failure the
    // other arguments are ignored. On success the case is chosen in order: fromDb replaces items
    // with the local list; a refresh with clearCache swaps in the whole result; a refresh without
    // it passes the page to addResultPage with false; otherwise it is a load-more and the page
    // goes to addResultPage with true.
    private void postFeedUpdate(final boolean success, final boolean isRefresh, final boolean clearCache,
            final boolean fromDb, final SparseArrayCompat compat, final boolean hasMore)
    {
        AppInfo.getUiHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The caller does not say which gesture failed, so both the refresh and load-more
                // indicators are ended and the refresh time is still stamped. An empty adapter
                // then shows the network message.
                if (!success)
                {
                    refreshLayout.onRefreshComplete();
                    lastRefreshTime = System.currentTimeMillis();
                    SettingManager.getInstance().setLastFeedRefreshTime(false, lastRefreshTime);
                    refreshLayout.onLoadMoreComplete();

                    if (adapter != null)
                    {
                        final boolean empty = adapter.getCount() == 0;
                        if (empty)
                        {
                            f(true);
                            setEmptyText("网络不给力哦");
                        }
                        else
                        {
                            f(false);
                        }
                    }
                    e(true);
                }
                else
                {
                    // Only the event 05 path passes fromDb, with the list under KEY_LOCAL; the
                    // refresh indicators are not touched in this branch.
                    if (fromDb)
                    {
                        Log.d("feed", "init from db");

                        // collectFeedIds refills the adapter's ids from the cached list, which
                        // replaceItems then shows.
                        ArrayList normalList = (ArrayList) compat.get(FeedDataParser.KEY_LOCAL);
                        FeedDataParser.collectFeedIds(adapter.getItemIds(), normalList);
                        adapter.replaceItems(normalList);
                    }
                    else if (isRefresh)
                    {
                        if (clearCache)
                        {
                            adapter.setItems(compat);
                        }
                        else
                        {
                            adapter.addResultPage(compat, false);
                        }
                        refreshLayout.onRefreshComplete();
                        lastRefreshTime = System.currentTimeMillis();
                        SettingManager.getInstance().setLastFeedRefreshTime(false, lastRefreshTime);
                    }
                    else
                    {
                        adapter.addResultPage(compat, true);
                        refreshLayout.onLoadMoreComplete();
                    }
                    if (adapter != null)
                    {
                        final boolean empty = adapter.getCount() == 0;
                        if (empty)
                        {
                            f(true);
                            setEmptyText("暂无数据");
                        }
                        else
                        {
                            f(false);
                        }
                    }

                    e(true);

                    // The footer is enabled only when the result reported more pages; the event 05
                    // path always passes true.
                    if (hasMore)
                    {
                        refreshLayout.enableLoadMore();
                    }
                    else
                    {
                        refreshLayout.disableLoadMore();
                    }

                    if (needRefresh)
                    {
                        needRefresh = false;
                        refreshLayout.postDelayed(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                refreshLayout.startRefresh();
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    // A refresh anchors on the adapter's first id with request type 1; a load-more anchors on its
    // last inbox id with type 0. requestBusiness is created in onCreate, which must run first.
    private void loadFeeds(boolean refresh)
    {
        Log.d("feed", "get from net");
        int refreshType = refresh ? 1 : 0;
        long bottomId = refresh ? adapter.getFirstId() : adapter.getLastInboxId();
                
        requestBusiness.requestFeeds(bottomId, refreshType, feedType, refresh);

    }

    // Drops responses that arrive after the fragment is gone or carry no JSON. A request type of
    // 101 counts as a refresh, and the clear and has-more flags are true only when their fields
    // equal 1.
    @Override
    public final void onResult(int requestType, JsonObject jsonObject)
    {
        Log.d("feed", " typed feed fragment response");
        if (!Methods.isFragmentAlive(this)
                || jsonObject == null)
        {
            return;
        }
        boolean success = ServiceError.checkResponse(jsonObject, true);
        if (!success)
        {
            postFeedUpdate(false, false, false, false, null, false);
        }
        else
        {
            boolean isRefresh = requestType == 101;
            boolean clearBeforeLocal = jsonObject.getNum("is_delete_localcache") == 1;
            boolean hasMore = jsonObject.getNum("has_more") == 1;

            SparseArrayCompat compat = FeedDataParser.parseGroupedFeeds(jsonObject, adapter.getItemIds(), clearBeforeLocal);
            // A null parse result, or one whose normal and ad lists hold 0 + 0 items, counts as no
            // data and goes straight to postFeedUpdate even when the clear flag is set, so event
            // 24 is posted only with data.
            boolean hasNoData = true;
            if (compat != null)
            {
                // Both casts assume a non-null parse result holds lists under KEY_NORMAL and
                // KEY_AD.
                int normalSize = ((ArrayList) compat.get(FeedDataParser.KEY_NORMAL)).size();
                int adSize = ((ArrayList) compat.get(FeedDataParser.KEY_AD)).size();
                hasNoData = normalSize + adSize == 0;
            }
            if (hasNoData)
            {
                postFeedUpdate(success, isRefresh, clearBeforeLocal, false, compat, hasMore);
                Log.d("feed", " certain feed data empty");
            }
            else
            {
                Log.d("feed", " refresh " + isRefresh + compat.size());
                // With the clear flag the result goes to FeedDataManager as event "24" instead of
                // being shown directly. onDataChanged handles "25" with args in the order compat,
                // isRefresh, hasMore, and always clears.
                if (clearBeforeLocal)
                {
                    Log.d("feed", " clear local.....");
                    FeedDataManager.getInstance().postEvent("24", compat, isRefresh, hasMore);
                }
                else
                {
                    postFeedUpdate(true, isRefresh, clearBeforeLocal, false, compat, hasMore);
                }
            }
        }
    }

    // Handlers that touch the adapter post to the UI handler, directly or through postFeedUpdate;
    // event 05 may instead start a network request from the calling thread.
    @Override
    public final void onDataChanged(String eventType, Object... args)
    {
        if (eventType.equals("25"))
        {
            Log.d("feed", "clear before");
            SparseArrayCompat compat = (SparseArrayCompat) args[0];
            postFeedUpdate(true, (Boolean) args[1], true, false, compat, (Boolean) args[2]);
        }
        else if (eventType.equals("05"))
        {
            Log.d("feed", "read db");
            final ArrayList list = (ArrayList) args[0];
            // An empty cache falls back to a network refresh; otherwise the list is shown as a
            // refresh from the database with has-more true, so load-more becomes available.
            if (list.size() == 0)
            {
                loadFeeds(true);
            }
            else
            {
                SparseArrayCompat compat = new SparseArrayCompat();
                compat.put(FeedDataParser.KEY_LOCAL, list);
                postFeedUpdate(true, true, true, true, compat, true);
            }
        }
        else if(eventType.equals("45"))
        {
            // Unlike the broadcast path, the toast here appears before removal whether or not the
            // item is present.
            final long feedId = (Long) args[0];
            final int deleteType = (Integer) args[1];
            AppInfo.getUiHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    String str = "";
                    if (deleteType == 1) {
                        str = "已删除";
                    } else if (deleteType == 2) {
                        str = "已举报";
                    }
                    if (!"".equals(str)) {
                        Toast.makeText(AppInfo.getContext(), str, Toast.LENGTH_SHORT).show();
                    }
                    adapter.removeFeed(feedId);
                }
            });
        }
        else if(eventType.equals("55"))
        {
            final FeedItem feedItem = (FeedItem) args[0];
            AppInfo.getUiHandler().post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    adapter.updateItem(feedItem);
                                }
                            });
        }
    }

    // Pull-down callback: requests a refresh and, when hosted by HomeActivity, clears tab badge 1.
    @Override
    public final void onRefresh()
    {
        loadFeeds(true);
        if(getActivity()!=null&&getActivity() instanceof HomeActivity)
        {
            ((HomeActivity)getActivity()).clearTabBadge(1);
        }
    }

    @Override
    public final void onLoadMore()
    {
        loadFeeds(false);
    }

    // Programmatic refresh; does nothing until onCreateView has built the list, or once the
    // fragment is gone.
    @Override
    public final void refresh()
    {
        if (listView != null && refreshLayout != null && Methods.isFragmentAlive(this))
        {
            refreshLayout.startRefresh();
        }
    }

    // Re-attaches the title tap listener that scrolls the list to the top.
    @Override
    public final void stopRefresh()
    {
        Methods.setTitleClickListener(this, scrollToTopListener);

    }

    // A field initializer, so it exists before onCreate installs it on the title.
    private View.OnClickListener scrollToTopListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Methods.scrollToTop(listView);
        }
    };

    // Runs after onCreateView, so rootLayout is ready to become the progress fragment's content.
    // Posting event 04 starts loading from FeedDataManager; no network request is made here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootLayout);
        super.b(false, true);
        Log.d("feed", "typed feed read db");
        FeedDataManager.getInstance().postEvent("04");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The same key is passed to unregisterObserver in onDestroy.
        FeedDataManager.getInstance().registerObserver(this, "TYPEDFEED-04-24-44-54");
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            noArguments = false;
            feedType = getArguments().getInt("feed_type");
            needRefresh = false;
        }
        else
        {
            noArguments = true;
            feedType = 0;
            needRefresh = bundle != null && bundle.getBoolean("need_refresh");
        }
        lastRefreshTime = SettingManager.getInstance().getLastFeedRefreshTime();
        requestBusiness = new FeedRequestBusiness(this);

        if (!noArguments)
        {
            setHasOptionsMenu(true);

            // Assumes the host activity is an ActionBarActivity; the cast fails otherwise.
            ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (bar != null)
            {
                bar.setTitle("朋友");
                bar.setIcon(R.drawable.action_bar_icon);
                bar.setDisplayUseLogoEnabled(true);
                Methods.setTitleClickListener(this, scrollToTopListener);
            }
        }
        // Registered on the activity and paired with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(deleteReceiver, new IntentFilter("com.meltavex.mobile.android.feedmenu.delete"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup arg1, Bundle savedInstanceState)
    {
        D = true;

        // Inflated without a parent; it becomes the content only in onActivityCreated.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.base_ptr_fragment, null);
        refreshLayout = (RenrenPullToRefreshListView) rootLayout.findViewById(R.id.feed_refresh_layout);
        refreshLayout.setOnPullDownListener(this);

        refreshLayout.setOnPullEventListener(new PullToRefreshBase$OnPullEventListener()
        {
            // Lets the last-updated label be set once per pull: cleared on the first
            // PULL_TO_REFRESH state and restored on RESET.
            private boolean pullReady = true;

            @Override
            public final void onPullEvent(PullToRefreshBase$State state)
            {
                if (pullReady && state == PullToRefreshBase$State.PULL_TO_REFRESH)
                {
                    pullReady = false;
                    refreshLayout.getLoadingLayout().setLastUpdatedLabel(DateFormat.formatRefreshTime(lastRefreshTime));
                }
                else if (state == PullToRefreshBase$State.RESET)
                {
                    pullReady = true;
                }
            }
        });
        // Load-more stays off until a successful result reports more pages.
        refreshLayout.disableLoadMore();
        listView = refreshLayout.getRefreshableView();
        listView.setClipToPadding(true);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new FeedAdapter(getActivity());
        adapter.setType(4);
        listView.setAdapter(adapter);

        // The progress fragment's own container is what gets returned and given the background.
        View contentView = super.onCreateView(inflater, arg1, savedInstanceState);
        contentView.setBackgroundResource(R.drawable.base_bg);
        return contentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Mirrors both registrations made in onCreate.
        getActivity().unregisterReceiver(deleteReceiver);
        FeedDataManager.getInstance().unregisterObserver("TYPEDFEED-04-24-44-54");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar home button behaves as back.
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the shared sound player so voice feeds do not keep playing while the fragment is
        // paused.
        SoundPlayer.getInstance(AppInfo.getContext()).stop();
    }
}
