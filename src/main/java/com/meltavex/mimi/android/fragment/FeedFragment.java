/*
 * Main feed screen: a ProgressFragment showing a pull-to-refresh list loaded through
 * FeedRequestBusiness and FeedDataManager. onResult parses network replies into grouped lists and
 * either posts them directly or hands them to FeedDataManager, whose answers return by code
 * through onDataChanged. Every list change is posted to the main handler, mostly through
 * FeedFragment$13. Setup runs in order: onCreate registers the observer, onCreateView builds the
 * views and adapter, and onActivityCreated registers the receivers and starts the first load.
 * onDestroy undoes this and saves failed items; the FeedFragment$N helpers read this fragment's
 * package-private fields directly.
 */
package com.meltavex.mimi.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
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
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.MoreTabActivity;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.FeedAdapter;
import com.meltavex.mimi.android.fragment.feed.FeedNoneDataView;
import com.meltavex.mimi.android.fragment.feed.FeedRequestBusiness;
import com.meltavex.mimi.android.fragment.feed.FeedResHandler;
import com.meltavex.mimi.android.fragment.feed.RefreshAbleFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataObserver;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.fragment.news.NewsNotificationManager;
import com.meltavex.mimi.android.fragment.publish.PublishFragment;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView;
import com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedFragment extends ProgressFragment implements View.OnClickListener, FeedResHandler, FeedDataObserver,
        OnPullDownListener, RefreshAbleFragment {

    /**
     * Inflated in onCreateView and passed to setContentView in onActivityCreated. FeedFragment$10
     * also uses it as the anchor for the first-publish popup.
     */
    RelativeLayout rootLayout;

    /**
     * Added to rootLayout hidden. FeedFragment$13 sets its text and makes it the list's empty
     * view.
     */
    FeedNoneDataView noneDataView;// 数据为空时的提示view

    /**
     * Package-private so the helper classes can call refresh, the completion callbacks and the
     * load-more toggles.
     */
    RenrenPullToRefreshListView pullListView;

    ListView listView;

    /**
     * Created in onCreateView. loadFeeds and onResult read it without null checks, so no load may
     * start before the view exists.
     */
    FeedAdapter feedAdapter;

    /**
     * The count badge inside actionView, written by FeedFragment$9.
     */
    TextView newsCountView;

    private View actionView;

    private ActionBar mActionBar;

    private FeedRequestBusiness requestBusiness;

    /**
     * True when the arguments carry from == 3. It lets FeedFragment$13 schedule one refresh after
     * showing a cached list, and FeedFragment$13$1 then clears it.
     */
    public boolean isFromTab = false;

    /* 上次刷新的时间 */
    long lastRefreshTime;

    /**
     * These receivers are created with the fragment, registered in onActivityCreated and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver uploadOverReceiver = new FeedFragment$1(this);

    private BroadcastReceiver feedDeleteReceiver = new FeedFragment$2(this);

    private BroadcastReceiver newsCountReceiver = new FeedFragment$9(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This key string must match the one passed to unregisterObserver in onDestroy.
        FeedDataManager.getInstance().registerObserver(this, "001020304050");

        requestBusiness = new FeedRequestBusiness(this);

        if (UserInfo.getInstance().isLogin()) {
            // Setting the package makes the service intent explicit; Android 5.0 and later reject
            // implicit service intents.
            Intent pushIntent = new Intent("com.meltavex.mimi.android.NewsPushService").setPackage(getActivity().getPackageName());
            getActivity().startService(pushIntent);
        }

        // false selects the same timestamp slot that FeedFragment$13 writes with
        // setTimestamp(false, ...).
        lastRefreshTime = SettingManager.getInstance().getTimestamp(false);

    }

    /**
     * The parameter order differs from FeedFragment$13's constructor, which takes isLocal before
     * result, isAppend and isFirstPage. This method reorders the arguments, so mixing up the
     * booleans here changes which branch runs.
     */
    private void postLoadResult(final boolean isSuccess, final boolean isAppend, final boolean isFirstPage,
            final boolean isLocal, final SparseArrayCompat result) {
        AppInfo.getMainHandler().post(new FeedFragment$13(this, isSuccess, isLocal, result, isAppend, isFirstPage));
    }

    /**
     * A refresh starts from the adapter's first id with mode 1; a load-more starts from the last
     * inbox id with mode 0. Example: loadFeeds(false) sends getLastInboxId() and 0.
     */
    final void loadFeeds(boolean isRefresh) {
        boolean refresh = isRefresh;
        long feedId = refresh ? feedAdapter.getFirstId() : feedAdapter.getLastInboxId();
        requestBusiness.loadFeeds(feedId, refresh ? 1 : 0, refresh);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener
     * #onRefresh()
     */
    @Override
    public final void onRefresh() {
        // A pull refresh first cancels friend-related notifications and stops any playing sound,
        // then requests new feeds.
        NewsNotificationManager.getInstance();
        NewsNotificationManager.cancelAboutFriendsNotifications();
        SoundPlayer.getInstance(AppInfo.getContext()).stop();
        loadFeeds(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.meltavex.mobile.android.ui.view.pulltorefresh.RenrenPullToRefreshListView.OnPullDownListener
     * #onLoadMore()
     */
    @Override
    public final void onLoadMore() {
        loadFeeds(false);
    }

    /**
     * Does nothing until onCreateView has created the pull list.
     */
    @Override
    public final void refresh() {
        if (pullListView != null) {
            pullListView.refresh();
        }
    }

    /**
     * MainFragment calls this on every switch to this tab; it puts back the title click that
     * scrolls to the top, as FeedTypedFragment does.
     */
    @Override
    public final void stopRefresh() {
        Methods.setActionBarIcon(this, new FeedFragment$3(this));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.meltavex.mimi.android.fragment.feed.FeedResHandler#onResult(int,
     * com.meltavex.mimi.android.json.JsonObject)
     */
    @Override
    public final void onResult(final int action, final JsonObject result) {
        // Replies that arrive after the fragment is gone are dropped.
        if (!Methods.isFragmentAlive(this)) {
            return;
        }

        // A null result is ignored entirely.
        if (result != null) {
            boolean success = ServiceError.handleResponseError(result, true);
            // Only actions 101 and 102 are handled: 101 takes the append (refresh) path in
            // FeedFragment$13, and 102 the load-more path.
            if (action == 101 || action == 102) {
                if (!success) {
                    // The flags do not matter on failure, because FeedFragment$13's failure branch
                    // ends both refresh and load-more.
                    postLoadResult(success, false, false, false, null);
                    return;
                }

                boolean isAppend = action == 101;
                // A server value of 1 marks a first page, which replaces the whole list instead of
                // adding to it.
                boolean isFirstPage = result.getLong("is_delete_localcache") == 1L;
                SparseArrayCompat<ArrayList<Object>> ret = FeedDataParser.parseGroupedFeeds(result,
                        feedAdapter.getItemIds(), isFirstPage);

                // A result is empty when KEY_LIST_A and KEY_LIST_B hold no entries between them
                // (sizes 0 and 0, for example) or when ret is null. Empty results skip
                // FeedDataManager and go straight to the list.
                boolean isEmpty = ret == null || ret.get(FeedDataParser.KEY_LIST_A).size()
                        + ret.get(FeedDataParser.KEY_LIST_B).size() == 0;
                if (isEmpty) {
                    postLoadResult(success, isAppend, isFirstPage, false, ret);
                } else {
                    // onDataChanged treats reply code 21 as a first page and 11 as a later page;
                    // both carry isAppend back as data[1].
                    String who = isFirstPage ? "20" : "10";
                    FeedDataManager.getInstance().loadData(who, ret, isAppend);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltavex.mimi.android.fragment.feed.data.FeedDataObserver#
     * onDataChanged(java.lang.String, java.lang.Object[])
     */
    @Override
    public final void onDataChanged(String who, Object... data) {
        Log.d("dana", "handleChangeData " + who);
        // Codes 21 and 11 carry a grouped result plus the isAppend flag and differ only in the
        // isFirstPage value passed on.
        if (who.equals("21")) {
            SparseArrayCompat<Object> ret = (SparseArrayCompat<Object>) data[0];
            postLoadResult(true, (Boolean) data[1], true, false, ret);
        } else if (who.equals("11")) {
            SparseArrayCompat<Object> ret = (SparseArrayCompat<Object>) data[0];
            postLoadResult(true, (Boolean) data[1], false, false, ret);
        } else if (who.equals("01")) {
            // Code 01 carries the cached list. An empty cache triggers a network refresh;
            // otherwise the list is shown as local data under KEY_LIST_C, with isAppend and
            // isFirstPage both true.
            ArrayList<Object> list = (ArrayList<Object>) data[0];
            if (list.size() == 0) {
                loadFeeds(true);
            } else {
                SparseArrayCompat<Object> ret = new SparseArrayCompat<Object>();
                ret.put(FeedDataParser.KEY_LIST_C, list);
                postLoadResult(true, true, true, true, ret);
            }
        } else if (who.equals("31")) {
            // Codes 31, 41 and 51 are applied on the main thread by FeedFragment$10, $11 and $12,
            // each reading its own entries from data.
            AppInfo.getMainHandler().post(new FeedFragment$10(this, data));
        } else if (who.equals("41")) {
            // data[0] must be a Long and data[1] an Integer; unboxing a null throws.
            final long feedId = (Long) data[0];
            final int type = (Integer) data[1];
            AppInfo.getMainHandler().post(new FeedFragment$11(this, type, feedId));
        } else if (who.equals("51")) {
            final FeedItem item = (FeedItem) data[0];
            AppInfo.getMainHandler().post(new FeedFragment$12(this, item));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView, which runs before this callback, has already built rootLayout.
        setContentView(rootLayout);

        // Each of these registrations is matched by an unregister in onDestroy.
        getActivity().registerReceiver(uploadOverReceiver,
                new IntentFilter("com.meltavex.mobile.android.utils.UploadContactsService.over"));
        getActivity().registerReceiver(feedDeleteReceiver,
                new IntentFilter("com.meltavex.mobile.android.feedmenu.delete"));
        getActivity().registerReceiver(newsCountReceiver,
                new IntentFilter("com.renrne.mimi.android.notify_news_count"));

        super.a(false, true);

        UserInfo.getInstance().checkForUpdate(getActivity(), false);

        // The permission dialog appears only when no user timestamp is stored and the user flag is
        // unset. Setting the flag right away keeps it from showing again. When the dialog shows,
        // the buttons drive what happens next: declining reloads the feed directly, and allowing
        // starts the contacts services.
        if (!SettingManager.getInstance().hasUserTimestamp() && !SettingManager.getInstance().isUserFlag()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.upload_contacts_permission);
            dialog.setPositiveButton(R.string.advreg_sms_allow, new FeedFragment$7(this))
                    .setNegativeButton(R.string.advreg_sms_deny, new FeedFragment$6(this));
            AlertDialog alert = dialog.create();
            // The dialog cannot be cancelled, so the user must pick one of the two buttons.
            alert.setCancelable(false);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
            SettingManager.getInstance().enableUserFlag(true);
        } else {
            // Without the dialog, loading starts through FeedDataManager with code 00.
            FeedDataManager.getInstance().loadData("00");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.option_menu_feed, menu);
        MenuItem item = menu.findItem(R.id.option_menu_item_news);
        // The news item shows actionView, with its count badge, in place of a plain menu entry.
        // Expanding the item keeps that view displayed.
        MenuItemCompat.setActionView(item, actionView);
        MenuItemCompat.expandActionView(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // from == 3 marks arrival from the tab: arguments with from set to 3 make isFromTab true,
        // and missing arguments leave it false.
        isFromTab = bundle != null && 3 == bundle.getInt("from");

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.feed_layout, null);
        // Inflated without a parent, then added to rootLayout below as a hidden full-size overlay.
        noneDataView = (FeedNoneDataView) inflater.inflate(R.layout.feed_none_dataview, null);

        pullListView = (RenrenPullToRefreshListView) rootLayout.findViewById(R.id.pullToRefreshListView);
        // Makes this fragment receive onRefresh and onLoadMore.
        pullListView.setOnPullDownListener(this);

        /* 下拉刷新时触发 */
        pullListView.setOnPullEventListener(new FeedFragment$4(this));

        // Load-more starts enabled; FeedFragment$13 turns it off when a load-more returns nothing.
        pullListView.enableLoadMore();

        listView = pullListView.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        feedAdapter = new FeedAdapter(getActivity());
        listView.setAdapter(feedAdapter);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(noneDataView, params);
        noneDataView.setVisibility(View.GONE);

        actionView = inflater.inflate(R.layout.option_menu_action_view_news, null);
        newsCountView = (TextView) actionView.findViewById(R.id.news_count_txt);
        actionView.setOnClickListener(new FeedFragment$5(this));

        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        // The cast assumes the host is an ActionBarActivity and throws otherwise.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.feed_title);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(false);

            Methods.setActionBarIcon(this, new FeedFragment$3(this));
        }

        // The returned view comes from the superclass, not rootLayout; rootLayout is attached
        // later by setContentView in onActivityCreated.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        content.setBackgroundResource(R.drawable.common_bg_new);

        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedAdapter != null) {
            // FeedFragment$8 writes the failed items on a separate thread, and only when there is
            // at least one.
            final HashMap feedMap = feedAdapter.getFailedItems();
            if (feedMap.size() != 0) { // 列表执行关闭操作时，缓存失败的记录
                new Thread(new FeedFragment$8(this, feedMap)).start();
            }
        }
        // Must use the same key that onCreate passed to registerObserver.
        FeedDataManager.getInstance().unregisterObserver("001020304050");
        if (getActivity() != null) {
            getActivity().unregisterReceiver(uploadOverReceiver);
            getActivity().unregisterReceiver(feedDeleteReceiver);
            getActivity().unregisterReceiver(newsCountReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.option_menu_item_news) {
            MoreTabActivity.start(getActivity(), false);
        } else if (action == R.id.option_menu_item_publish) {
            // The publish screen opens only when promptRequiredUpdate returns false.
            if (!UserInfo.getInstance().promptRequiredUpdate(getActivity())) {
                TerminalActivity.start(getActivity(), PublishFragment.class, null);
            }
        } else if (action == R.id.option_menu_item_search) {
            TerminalActivity.start(getActivity(), FeedSearchFragment.class, null);
        } else if (action == android.R.id.home) {
            if (listView != null) {
                listView.smoothScrollToPosition(0);
            }
        } else {
            // Unhandled items go to the superclass, whose answer is returned; handled items return
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound playback stops whenever the fragment pauses, as it also does on a pull refresh.
        SoundPlayer.getInstance(AppInfo.getContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserInfo.getInstance().isLogin()) {
            // On each resume, a logged-in user gets a fresh news-count broadcast.
            NewsDataManager.getInstance().broadcastNewsCount();
        }
    }

}
