/*
 * Shows the feed of the user's current circle in a pull-to-refresh list, with a header view that
 * reports empty, error or circle-name states. Requests go out through FeedRequestBusiness and
 * answers arrive in onResult; parsed feeds are then applied directly or passed to FeedDataManager,
 * whose events come back through onDataChanged. View changes from these paths are posted to the UI
 * handler, mostly through updateFeedList. Order matters: onCreate builds the adapter, request
 * helper and stored circle, onCreateView builds the views, onActivityCreated starts the first
 * load, and onDestroy saves modified feeds and unregisters everything.
 */
package com.meltavex.mimi.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.HomeActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.data.dao.FeedDAO;
import com.meltavex.mimi.android.data.model.CircleFeedModel;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.RefreshAbleFragment;
import com.meltavex.mimi.android.fragment.feed.circle.CircleNoneDataView;
import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataObserver;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.setting.circle.CircleSettingTypeFragment;
import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.ui.view.pulltorefresh.*;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;

public class CircleFragment extends ProgressFragment implements FeedResHandler, RefreshAbleFragment, FeedDataObserver, RenrenPullToRefreshListView.OnPullDownListener {

    private AccountDao accountDao = new AccountDao();

    /**
     * True once circleItem holds a circle with a positive id, either restored from AccountDao in
     * onCreate or taken from a successful response; onResult uses it to decide whether to compare
     * the incoming circle with the current one.
     */
    private boolean circleInitialized = false;

    /**
     * Current circle; its timestamp field serves as the circle id and content as the display name.
     * Stays null if nothing was stored and no response has arrived yet.
     */
    FeedCircleItem circleItem;

    ListView listView;

    RenrenPullToRefreshListView pullListView;

    FeedAdapter adapter;

    private RelativeLayout rootLayout;

    CircleNoneDataView noneDataView;

    /**
     * Time of the last finished refresh in milliseconds, loaded from SettingManager in onCreate,
     * written back there after each refresh, and shown as the pull header's last-updated label.
     */
    long lastRefreshTime;

    /**
     * Taken from the "need_refresh" argument; after the first successful list update it triggers
     * one extra pull refresh and is then cleared.
     */
    boolean needRefresh = false;

    /**
     * Set by the bind broadcast and consumed in onResume, so a refresh runs when the fragment is
     * next resumed; it stays set until pullListView exists.
     */
    boolean pendingRefresh = false;

    private FeedRequestBusiness requestBusiness;

    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pendingRefresh = true;
        }
    };

    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to id -1 and delete type 4, so a broadcast without a feed id
            // fails the check below, and type 4 later produces no toast in the E1 handler.
            long feedId = intent.getLongExtra("feedId", -1);
            int deleteType = intent.getIntExtra("deleteType", 4);
            if (feedId > 0 && adapter != null) {
                // The feed is only marked here; it leaves the adapter when FeedDataManager answers
                // with the E1 event handled in onDataChanged.
                adapter.markDeleted(feedId);
                FeedDataManager.getInstance().sendRequest("E0", feedId, deleteType);
            }
        }
    };

    public CircleFragment() {
        new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Methods.scrollToTop(listView);
            }
        };
    }

    /**
     * Installed as the title click listener in onCreate and again by stopRefresh, so tapping the
     * title scrolls the list back to the top.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Methods.scrollToTop(listView);
        }
    };

    /**
     * Applies a load result to the list on the UI thread, since callers such as onResult and
     * onDataChanged may run elsewhere. The flags choose how result is applied: replace swaps in
     * cached items, refresh with clearCache replaces the data, refresh alone merges with false,
     * and neither merges with true for load more. hasMore decides whether load more stays enabled.
     */
    private void updateFeedList(final boolean success, final boolean refresh, final boolean clearCache, final boolean replace,
            final SparseArrayCompat result, final boolean hasMore) {
        AppInfo.getUiHandler().post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (!success) {
                    pullListView.onRefreshComplete();
                    // The refresh time is recorded even when the request failed, so the pull
                    // header shows when the last attempt ended.
                    lastRefreshTime = System.currentTimeMillis();
                    SettingManager.getInstance().setCircleRefreshTime(lastRefreshTime);
                    pullListView.onLoadMoreComplete();
                    if (adapter != null) {
                        // An empty adapter shows the poor-network message in the header view and
                        // turns off scrolling and load more; a non-empty one keeps its items and
                        // shrinks the header to its compact form.
                        boolean isEmpty = adapter.getCount() == 0;
                        if (isEmpty) {
                            noneDataView.setVisibility(View.VISIBLE);
                            noneDataView.showMessage("网络不给力哦");
                            listView.setVerticalScrollBarEnabled(false);
                            pullListView.disableLoadMore();
                        } else {
                            listView.setVerticalScrollBarEnabled(true);
                            noneDataView.setVisibility(View.VISIBLE);
                            noneDataView.showCompactLayout();
                        }
                    }
                    pullListView.disableLoadMore();
                    e(true);
                    noneDataView.setCircleName(circleItem.content);
                } else {

                    if (replace) {
                        // The cached list is first filtered against the items already in the
                        // adapter, then set as the whole list.
                        ArrayList<FeedItem> temp = (ArrayList<FeedItem>) result.get(FeedDataParser.KEY_CACHED_FEEDS);
                        FeedDataParser.filterItems(adapter.getData(), temp);
                        adapter.setFeedList(temp);
                    } else if (refresh) {
                        if (clearCache) {
                            adapter.replaceData(result);
                        } else {
                            adapter.mergeData(result, false);
                        }
                        // Only refreshes update the stored refresh time; loading more leaves it
                        // unchanged.
                        lastRefreshTime = System.currentTimeMillis();
                        SettingManager.getInstance().setCircleRefreshTime(lastRefreshTime);
                    } else {
                        adapter.mergeData(result, true);
                    }
                    pullListView.onLoadMoreComplete();
                    pullListView.onRefreshComplete();
                    noneDataView.setCircleName(circleItem.content);
                    if (adapter != null) {
                        // Same empty and non-empty handling as the failure path, but with the
                        // no-data message.
                        boolean isEmpty = adapter.getCount() == 0;
                        if (isEmpty) {
                            noneDataView.setVisibility(View.VISIBLE);
                            noneDataView.showMessage("暂无数据");
                            listView.setVerticalScrollBarEnabled(false);
                            pullListView.disableLoadMore();
                        } else {
                            listView.setVerticalScrollBarEnabled(true);
                            noneDataView.setVisibility(View.VISIBLE);
                            noneDataView.showCompactLayout();
                        }
                    }
                    e(true);
                    if (hasMore) {
                        pullListView.enableLoadMore();
                    } else {
                        pullListView.disableLoadMore();
                    }
                    // Fires once after the first successful update; the 100 ms delay lets this
                    // update reach the list before the refresh starts.
                    if (needRefresh) {
                        needRefresh = false;
                        pullListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullListView.startRefresh();
                            }
                        }, 100);
                    }
                }
            }
        });
    }


    /**
     * Returns 0 when no circle is known, which makes onActivityCreated call requestFeeds instead
     * of sending the A0 request.
     */
    private long getCircleId() {
        return circleItem != null ? circleItem.timestamp : 0;
    }

    /**
     * 刷新新鲜事数据
     */
    private void requestFeeds(boolean isRefresh) {

        // A refresh passes the adapter's first feed id with type 1, and load more passes its last
        // feed id with type 0.
        int refreshType = isRefresh ? 1 : 0;

        long id = isRefresh ? adapter.getFirstFeedId() : adapter.getLastFeedId();
        requestBusiness.request(id, refreshType, 0L, isRefresh);
    }

    /**
     * Null or empty text falls back to a fixed message saying the current circle was recommended
     * and can be set by the user. Cancelling and both buttons all mark the circle tip as shown;
     * the positive button also opens the circle setting screen.
     */
    public final void showCircleDialog(String text) {
        String message = TextUtils.isEmpty(text) ? "您的当前圈子为给您推荐的,可以自己设置哦～" : text;
        new AlertDialog.Builder(getActivity()).setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SettingManager.getInstance().markCircleTipShown();
            }
        }).setPositiveButton("设置圈子", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingManager.getInstance().markCircleTipShown();
                TerminalActivity.startFragment(getActivity(), CircleSettingTypeFragment.class, null);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingManager.getInstance().markCircleTipShown();
            }
        }).create().show();
    }

    @Override
    public final void onResult(int feedType, JsonObject result) {
        if (!Methods.isFragmentAlive(this)) {
            return;
        }
        if (result == null) {
            return;
        }
        boolean success = ServiceError.isSuccess(result, true);
        if (!(feedType == 101 || feedType == 102)) {
            return;
        }
        if (!success) {
            updateFeedList(success, false, false, false, null, true);
        } else {
            final boolean refresh = feedType == 101 ? true : false;
            boolean clearCache = result.getNum("is_delete_localcache") == 1 ? true : false;
            ArrayList<FeedItem> feedItems = FeedDataParser.parseCircleItems(result);
            final boolean hasMore = result.getNum("has_more") == 1 ? true : false;
            // An empty parse means no circle: the stored circle is reset to id 0 with an empty
            // name, so the next onCreate leaves the circle uninitialized, and the header shows its
            // full layout with an action that opens circle settings.
            if (feedItems == null || feedItems.size() == 0) {
                accountDao.saveCircle(getActivity(), 0, "");
                AppInfo.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                        lastRefreshTime = System.currentTimeMillis();
                        SettingManager.getInstance().setCircleRefreshTime(lastRefreshTime);
                        e(true);
                        adapter.setFeedList(new ArrayList<FeedItem>(0));
                        noneDataView.setActionClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                CircleSettingTypeFragment.launch(CircleFragment.this);
                            }
                        });
                        noneDataView.showFullLayout();
                        noneDataView.setCircleName("");
                        pullListView.disableLoadMore();
                    }
                });
                return;
            }
            SettingManager.getInstance().markCircleLoaded();
            final FeedCircleItem mItem = (FeedCircleItem) feedItems.get(0);
            boolean isSameCircle = true;
            // The first response adopts its circle; later ones compare ids. Example: current id 5
            // and response id 7 give isSameCircle false, so the new circle is saved and the cache
            // is cleared below.
            if (!circleInitialized) {
                circleItem = mItem;
                accountDao.saveCircle(getActivity(), mItem.timestamp, mItem.content);
                circleInitialized = true;
            } else {
                isSameCircle = circleItem.timestamp == mItem.timestamp;
                if (!isSameCircle) {
                    accountDao.saveCircle(getActivity(), mItem.timestamp, mItem.content);
                    circleInitialized = true;
                }
                circleItem = mItem;
            }
            long circleId = circleItem.timestamp;
            // A changed circle always drops the local cache
            if (!isSameCircle) {
                clearCache = true;
            }
            SparseArrayCompat<ArrayList<FeedItem>> temp = FeedDataParser.parseFeeds(result, adapter.getData(), clearCache, circleId);
            // Counts parsed main and extra feeds, for example 3 feeds plus 1 extra gives 4. With
            // none, the list is updated directly with load more disabled; otherwise the parsed map
            // goes to FeedDataManager as C0 when the cache is to be cleared or B0 when it is kept.
            int item_cnt = (temp == null ? 0 : (temp.get(FeedDataParser.KEY_FEEDS).size() + temp.get(FeedDataParser.KEY_EXTRA_FEEDS).size()));
            if (item_cnt == 0) {
                updateFeedList(success, refresh, clearCache, false, temp, false);
            } else {
                String requestType = clearCache ? "C0" : "B0";
                FeedDataManager.getInstance().sendRequest(requestType, temp, refresh, hasMore);
            }

        }
    }

    @Override
    public final void onDataChanged(String event, Object... response) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (event.equals("A1")) {
            ArrayList<FeedItem> nonotifyItems = (ArrayList<FeedItem>) response[0];
            // An empty A1 list leads to a network refresh; otherwise the items are shown at once
            // through the replace path of updateFeedList.
            if (nonotifyItems.size() == 0) {
                requestFeeds(true);
            } else {
                SparseArrayCompat<ArrayList<FeedItem>> hm = new SparseArrayCompat<ArrayList<FeedItem>>();
                hm.put(FeedDataParser.KEY_CACHED_FEEDS, nonotifyItems);
                updateFeedList(true, true, true, true, hm, true);
            }
        } else if (event.equals("F1")) {
            final FeedItem item = (FeedItem) response[0];
            AppInfo.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateItem(item);
                }
            });
        } else if (event.equals("C1")) {
            SparseArrayCompat<ArrayList<FeedItem>> temp = (SparseArrayCompat<ArrayList<FeedItem>>) response[0];
            // C1 results replace the list data while B1 results merge into it; both read the
            // refresh flag from response[1] and the has-more flag from response[2].
            updateFeedList(true, (Boolean) response[1], true, false, temp, (Boolean) response[2]);
        } else if (event.equals("B1")) {
            SparseArrayCompat<ArrayList<FeedItem>> netItems = (SparseArrayCompat<ArrayList<FeedItem>>) response[0];
            updateFeedList(true, (Boolean) response[1], false, false, netItems, (Boolean) response[2]);
        } else if (event.equals("E1")) {
            final long feedId = (Long) response[0];
            final int deleteType = (Integer) response[1];
            AppInfo.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    String text = "";
                    // Type 1 toasts a deleted message and type 2 a reported message; any other
                    // type removes the feed without a toast.
                    if (deleteType == 0x01) {
                        text = "已删除";
                    } else if (deleteType == 0x02) {
                        text = "已举报";
                    }
                    if (!"".equals(text)) {
                        Toast.makeText(AppInfo.getAppContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    adapter.removeFeed(feedId);
                }
            });

        }
    }

    @Override
    public final void onRefresh() {
        requestFeeds(true);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTabBadge(2);
        }
    }

    @Override
    public final void onLoadMore() {
        requestFeeds(false);
    }

    @Override
    public final void refresh() {
        // Starts the pull refresh only when the views exist and the fragment is alive, so calls
        // before onCreateView or after teardown do nothing.
        if (listView != null && pullListView != null && Methods.isFragmentAlive(this)) {
            pullListView.startRefresh();
        }
    }

    @Override
    public final void stopRefresh() {
        Methods.setTitleClickListener(this, refreshClickListener);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootLayout comes from onCreateView, which runs before this callback.
        setContentView(rootLayout);
        super.b(false, true);
        // 如果有circldId,直接刷新数据
        boolean isCircleJoined = getCircleId() > 0;
        if (isCircleJoined) {
            FeedDataManager.getInstance().sendRequest("A0", getCircleId());
        } else {
            requestFeeds(true);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 263 starts a pull refresh; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 263 && pullListView != null) {
            pullListView.startRefresh();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Methods.setTitleClickListener(this, refreshClickListener);
        // The same key string is used to unregister in onDestroy.
        FeedDataManager.getInstance().registerObserver(this, "CIRCLE-A0-C0-B0-F0-E0");
        // adapter and requestBusiness must exist before onCreateView attaches the adapter and
        // before any requestFeeds call.
        adapter = new FeedAdapter(getActivity());
        requestBusiness = new FeedRequestBusiness(this);
        lastRefreshTime = SettingManager.getInstance().getCircleRefreshTime();
        if (getArguments() != null) {
            needRefresh = getArguments().getBoolean("need_refresh");
        }
        // A stored circle with a positive id becomes circleItem; otherwise a FeedCircleItem is
        // still created but left unset and circleInitialized stays false, so the first response
        // decides the circle.
        JsonObject netCircle = accountDao.getCircle(getActivity());
        if (netCircle != null) {
            String circleName = netCircle.getString("circle_name");
            long circleId = netCircle.getNum("circle_id");
            circleItem = new FeedCircleItem();
            if (circleId <= 0) {
                circleInitialized = false;
            } else {
                circleItem.timestamp = circleId;
                circleItem.content = circleName;
                circleInitialized = true;
            }
        }
        // Both receivers are unregistered in onDestroy while the activity is still attached.
        getActivity().registerReceiver(bindReceiver, new IntentFilter("com.meltavex.mimi.android.circle_bind"));
        getActivity().registerReceiver(deleteReceiver, new IntentFilter("com.meltavex.mobile.android.feedmenu.delete"));

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; ProgressFragment receives it later through setContentView in
        // onActivityCreated.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_circle, null);
        noneDataView = (CircleNoneDataView) inflater.inflate(R.layout.circle_none_dataview, null);
        noneDataView.setContentClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TerminalActivity.startFragment(getActivity(), CrossFragment.class, null);
            }
        });
        pullListView = (RenrenPullToRefreshListView) rootLayout.findViewById(R.id.common_listview);
        pullListView.setOnPullDownListener(this);
        // Updates the header's last-updated label once per pull: the first PULL_TO_REFRESH state
        // sets it from lastRefreshTime and clears the flag, and RESET sets it again for the next
        // pull.
        pullListView.setOnPullEventListener(new PullToRefreshBase$OnPullEventListener() {
            private boolean updateLabel = true;

            @Override
            public final void onPullEvent(PullToRefreshBase$State state) {
                if (updateLabel && state == PullToRefreshBase$State.PULL_TO_REFRESH) {
                    updateLabel = false;
                    pullListView.getHeaderLayout().setLastUpdatedLabel(DateFormat.formatRefreshTime(lastRefreshTime));
                } else if (state == PullToRefreshBase$State.RESET) {
                    updateLabel = true;
                }
            }
        });
        pullListView.disableLoadMore();
        listView = pullListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The none-data view sits as a list header so it scrolls with the items; it is added
        // before setAdapter, which older ListView versions require.
        listView.addHeaderView(noneDataView);
        noneDataView.showFullLayout();

        listView.setAdapter(adapter);

        // ProgressFragment wraps the content view; the returned wrapper gets the background.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.drawable.bg_no_alpha_hot_and_news_normal);
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Feeds the adapter changed are saved through FeedDAO on a new thread, and only while
            // a user is logged in.
            final LongSparseArray complexData = adapter.getModifiedFeeds();
            if (complexData.size() != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (UserInfo.getInstance().isLogin()) {
                            FeedDAO.saveFeeds(complexData, CircleFeedModel.getInstance().getUri());
                        }
                    }
                }).start();
            }
        }
        FeedDataManager.getInstance().unregisterObserver("CIRCLE-A0-C0-B0-F0-E0");
        if (getActivity() != null) {
            getActivity().unregisterReceiver(bindReceiver);
            getActivity().unregisterReceiver(deleteReceiver);
        }

    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void onPause() {
        super.onPause();
        // Stops the shared SoundPlayer whenever the fragment pauses.
        SoundPlayer.getInstance(AppInfo.getAppContext()).stop();
    }

    public void onResume() {
        super.onResume();
        // Consumes a refresh requested by the bind broadcast; if pullListView is missing the flag
        // is kept for a later resume.
        if (pendingRefresh) {
            if (pullListView != null) {
                pendingRefresh = false;
                pullListView.startRefresh();
            }
        }
    }

}
