/*
 * Shows a pull-to-refresh list of hot feeds fetched with ServiceProvider.getHotFeeds, 20 per
 * request. A pull-down goes through refreshFeed with the adapter's first id as cursor, and a
 * pull-up goes through onLoadMore with its last inbox id. Both share one lazily built INetResponse
 * that reads the request's data back as the refresh flag. The response is parsed in the callback;
 * then a Runnable posted with runOnUiThread merges the items into the FeedAdapter, sets the empty
 * text, ends the list's refresh or load-more state and switches load-more on or off. onCreateView
 * must run before onActivityCreated, which installs mContentView and starts the first refresh.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.MoreTabActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.publish.PublishFragment;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;

import java.util.ArrayList;

public class HotFeedFragment extends ProgressFragment implements RenrenPullToRefreshListView.OnPullDownListener {
    /**
     * Holds the shown items; its first id and last inbox id serve as paging cursors, so it must
     * exist (created in onCreateView) before any request is made.
     */
    FeedAdapter feedAdapter;
    RenrenPullToRefreshListView pullToRefreshList;
    private View mContentView;
    private View searchActionView;
    /**
     * Built once by initResponseListener and shared by refresh and load-more requests, which it
     * tells apart through request.getData().
     */
    private INetResponse responseListener;
    private ListView listView;

    /**
     * 刷新新鲜事数据
     */
    private void refreshFeed() {
        // Refresh pages from the adapter's first id, so an empty adapter supplies whatever
        // getFirstId returns for no items.
        long cursor = getFeedCursor(true);
        initResponseListener();
        // Same call as onLoadMore except for the cursor and true in place of false.
        ServiceProvider.getHotFeeds(cursor, true, 20, responseListener);
    }

    /**
     * 初始化刷新回调函数
     */
    private void initResponseListener() {
        // Built only on the first call; later calls reuse it, so every request of this fragment
        // lands in the same anonymous listener.
        if (responseListener == null) {
            responseListener = new INetResponse() {
                @Override
                public final void onResponse(INetRequest request, JsonValue response) {
                    // Responses that arrive once Methods.isFragmentAlive reports the fragment gone
                    // are dropped, so getActivity() and the views below are never touched then.
                    if (!Methods.isFragmentAlive(HotFeedFragment.this)) {
                        return;
                    }
                    // The request's attached data is cast to Boolean and tells a pull-down refresh
                    // from a load-more.
                    final boolean isRefresh = (Boolean) request.getData();
                    final JsonObject jsonObject = (JsonObject) response;
                    // On an error, dataList stays null below and the adapter is left unchanged.
                    boolean noError = ServiceError.handleResponseError(jsonObject, true);

                    boolean isDeleteLocalCache = false;
                    final ArrayList dataList;
                    if (!noError) {
                        dataList = null;
                    } else {
                        // A server value of exactly 1 sets the flag; it goes to the parser and, on
                        // a refresh, makes the adapter replace its items instead of adding to
                        // them.
                        if (jsonObject.getNum("is_delete_localcache") == 1) {
                            isDeleteLocalCache = true;
                        }
                        // The adapter's current item ids are handed to the parser together with
                        // the flag, so parsing can take the items already shown into account.
                        dataList = FeedDataParser.parseFeedList(jsonObject, feedAdapter.getItemIds(),
                                isDeleteLocalCache);
                    }

                    // Anonymous classes before Java 8 may capture only final locals, hence these
                    // copies.
                    final boolean finalHasNoError = noError;
                    final boolean finalIsRefresh = isRefresh;
                    final boolean finalIsDeleteLocalCache = isDeleteLocalCache;
                    // Adapter and view changes must happen on the UI thread, so all of them are
                    // posted there.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 更新数据
                            if (finalHasNoError) {
                                if (finalIsRefresh) {
                                    if (finalIsDeleteLocalCache) {
                                        // replaceItems swaps the whole list; a refresh without the
                                        // flag calls addItems with false, while load-more below
                                        // passes true.
                                        feedAdapter.replaceItems(dataList);
                                    } else {
                                        feedAdapter.addItems(dataList, false);
                                    }
                                } else {
                                    // 加载更多
                                    feedAdapter.addItems(dataList, true);
                                }
                            }

                            a(true);
                            //当adapter里面还有数据的时候，不显示空页
                            if (feedAdapter.getCount() > 0) {
                                b(false);
                            } else {
                                //没有数据的时候，显示空页
                                if (finalHasNoError) {
                                    // Empty list after a successful response shows 暂无数据; after a
                                    // failed one it shows the retry message.
                                    setEmptyText("暂无数据");
                                } else {
                                    setEmptyText("数据加载失败,请稍后重试");
                                }
                                b(true);
                            }

                            // Ends whichever gesture started the request, chosen by the same
                            // refresh flag.
                            if (finalIsRefresh) {
                                pullToRefreshList.refreshComplete();
                            } else {
                                pullToRefreshList.loadMoreComplete();
                            }
                            //处理上拉加载完全显示/自动显示状态
                            int dataSize = dataList != null ? dataList.size() : 0;
                            // A null dataList counts as size 0. A page with no items turns
                            // load-more off and any items turn it back on; for example, a
                            // load-more returning 0 items stops further pull-ups until a later
                            // response brings items.
                            if (dataSize <= 0) {
                                pullToRefreshList.disableLoadMore();
                            } else {
                                pullToRefreshList.enableLoadMore();
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * 获取新鲜事游标
     */
    private long getFeedCursor(boolean isRefresh) {
        // Both cursors are read from the adapter's current contents, so they move as responses add
        // or replace items.
        return isRefresh ? feedAdapter.getFirstId() : feedAdapter.getLastInboxId();
    }

    /**
     * 刷新
     */
    @Override
    public final void onRefresh() {
        // Pull-down takes the same path as the first load in onActivityCreated.
        refreshFeed();
    }

    /**
     * 加载更多
     */
    @Override
    public final void onLoadMore() {
        // Load-more pages from the last inbox id; the listener then appends the result with
        // addItems(dataList, true).
        long cursor = getFeedCursor(false);
        initResponseListener();
        ServiceProvider.getHotFeeds(cursor, false, 20, responseListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs the view built in onCreateView as the ProgressFragment content before the first
        // load.
        setContentView(mContentView);
        // The first fetch runs here, on each activity creation.
        refreshFeed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //加载菜单
        inflater.inflate(R.menu.hotfeed, menu);
        // The search item shows searchActionView, built in onCreateView, and is expanded at once
        // so the view is visible in the action bar.
        MenuItem searchItem = menu.findItem(R.id.search_expand);
        MenuItemCompat.setActionView(searchItem, searchActionView);
        MenuItemCompat.expandActionView(searchItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c = true;
        // Inflated with no parent; it becomes the content passed to setContentView in
        // onActivityCreated.
        mContentView = (RelativeLayout) inflater.inflate(R.layout.fragment_hotfeeds, null);
        pullToRefreshList = (RenrenPullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
        pullToRefreshList.setOnPullDownListener(this);
        // Load-more starts enabled and is switched only by the item count of later responses.
        pullToRefreshList.enableLoadMore();
        listView = pullToRefreshList.getListView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Created here, before onActivityCreated's first request, because getFeedCursor and the
        // response listener dereference it.
        feedAdapter = new FeedAdapter(getActivity());
        listView.setAdapter(feedAdapter);

        searchActionView = inflater.inflate(R.layout.search_ab_expand_view, null);
        searchActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When UserInfo requires an update, the user is prompted instead of moving on; the
                // search, publish and feed-search menu items use the same gate.
                if (UserInfo.getInstance().isUpdateRequired()) {
                    UserInfo.getInstance().promptRequiredUpdate(getActivity());
                } else {
                    MoreTabActivity.start(getActivity(), false);
                }
            }
        });

        // ProgressFragment's own view wraps the content and gets the background; it is what this
        // method returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_no_alpha_hot_and_news_normal);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; unknown ids fall through to the superclass.
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.search_expand:
                if (UserInfo.getInstance().isUpdateRequired()) {
                    UserInfo.getInstance().promptRequiredUpdate(getActivity());
                } else {
                    MoreTabActivity.start(getActivity(), false);
                }
                break;
            case R.id.publish_feed:
                if (UserInfo.getInstance().isUpdateRequired()) {
                    UserInfo.getInstance().promptRequiredUpdate(getActivity());
                } else {
                    TerminalActivity.start(getActivity(), PublishFragment.class, null);
                }
                break;
            case R.id.search_feed:
                if (UserInfo.getInstance().isUpdateRequired()) {
                    UserInfo.getInstance().promptRequiredUpdate(getActivity());
                } else {
                    TerminalActivity.start(getActivity(), FeedSearchFragment.class, null);
                    // After starting the search screen, the item is also passed to the superclass,
                    // whose result becomes the return value.
                    ret = super.onOptionsItemSelected(item);
                }
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Options menu enabled so onCreateOptionsMenu and onOptionsItemSelected are called for
        // this fragment.
        setHasOptionsMenu(true);
        // The cast requires the host to be an ActionBarActivity.
        final ActionBarActivity activity = ((ActionBarActivity) getActivity());
        ActionBar mActionBar = activity.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            // Up finishes the activity: MoreTabActivity's, not Home, where it would close the program.
            mActionBar.setDisplayHomeAsUpEnabled(activity instanceof MoreTabActivity);
            mActionBar.setTitle(R.string.title_hot_feeds);
            mActionBar.setIcon(R.drawable.mimi);
        }
    }
}
