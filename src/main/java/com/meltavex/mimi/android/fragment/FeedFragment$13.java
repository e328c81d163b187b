/*
 * Runs on the main thread to apply the outcome of one feed load to the fragment's list. A failure
 * ends both refresh and load-more, saves the refresh time, and shows the network-error empty view
 * if the adapter has no rows. A success with cached data replaces the rows with the cached list.
 * Otherwise an isAppend result completes a pull refresh, either resetting the adapter on a first
 * page or adding a page, and any other result appends a load-more page. Afterwards it updates the
 * empty view and the load-more state, and for cached data reached from the tab it schedules a
 * follow-up refresh.
 */
package com.meltavex.mimi.android.fragment;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.utils.SettingManager;

import java.util.ArrayList;

class FeedFragment$13 implements Runnable {
    final FeedFragment fragment;

    private boolean success;

    /**
     * Set from the constructor's isLocal argument. When true, result holds the cached list under
     * KEY_LIST_C instead of grouped pages.
     */
    private boolean hasData;

    private SparseArrayCompat result;

    private boolean isAppend;

    private boolean isFirstPage;

    FeedFragment$13(
            FeedFragment fragment, boolean isSuccess, boolean isLocal,
            SparseArrayCompat result, boolean isAppend, boolean isFirstPage) {
        this.fragment = fragment;
        this.success = isSuccess;
        this.hasData = isLocal;
        this.result = result;
        this.isAppend = isAppend;
        this.isFirstPage = isFirstPage;
    }

    public void run() {
        if (!success) {
            fragment.pullListView.onRefreshComplete();
            // The refresh time is saved even on failure, so the pull header's last-updated label
            // still moves on.
            fragment.lastRefreshTime = System.currentTimeMillis();
            SettingManager.getInstance().setTimestamp(false, fragment.lastRefreshTime);
            fragment.pullListView.onLoadMoreComplete();
            if (fragment.feedAdapter != null) {
                boolean isEmpty = fragment.feedAdapter.getCount() == 0;
                if (isEmpty) {
                    fragment.noneDataView.setEmptyText("网络不给力哦");
                    fragment.listView.setEmptyView(fragment.noneDataView);
                    fragment.noneDataView.setVisibility(View.VISIBLE);
                } else {
                    fragment.noneDataView.setVisibility(View.GONE);
                }
            }
            fragment.a(true);
            return;
        }

        if (hasData) {
            ArrayList list = (ArrayList)result.get(FeedDataParser.KEY_LIST_C);
            FeedDataParser.collectFeedIds(fragment.feedAdapter.getItemIds(), list);
            fragment.feedAdapter.replaceItems(list);
        } else {
            if (isAppend) {
                if (isFirstPage) {
                    // A first page replaces every row; onResult marks a first page when the server
                    // sends is_delete_localcache == 1.
                    fragment.feedAdapter.setItems(result);
                } else {
                    fragment.feedAdapter.addResultPage(result, false);
                }
                fragment.pullListView.onRefreshComplete();
                fragment.lastRefreshTime = System.currentTimeMillis();
                SettingManager.getInstance().setTimestamp(false, fragment.lastRefreshTime);
            } else {
                // The refresh path passes false to addResultPage, while this load-more path passes
                // true.
                fragment.feedAdapter.addResultPage(result, true);
                fragment.pullListView.onLoadMoreComplete();
            }
        }

        if (fragment.feedAdapter != null) {
            boolean isEmpty = fragment.feedAdapter.getCount() == 0;
            if (isEmpty) {
                fragment.noneDataView.setEmptyText("暂无数据");
                fragment.listView.setEmptyView(fragment.noneDataView);
                fragment.noneDataView.setVisibility(View.VISIBLE);
            } else {
                fragment.noneDataView.setVisibility(View.GONE);
            }
        }
        fragment.a(true);
        // After a load-more, load-more stays enabled only while pages keep arriving; a null or
        // empty result disables it. After a refresh it is only ever enabled, and only for a
        // non-empty first page.
        if (!isAppend) {
            if (result != null && result.size() > 0) {
                fragment.pullListView.enableLoadMore();
            } else {
                fragment.pullListView.disableLoadMore();
            }
        } else {
            if (isFirstPage && result != null && result.size() > 0) {
                fragment.pullListView.enableLoadMore();
            }
        }

        // Example: the fragment is opened from tab 3 with a cached list. The cache is shown now,
        // and FeedFragment$13$1 starts a real refresh 100 ms later.
        if (hasData
                && fragment.isFromTab) {
            fragment.pullListView.postDelayed(new FeedFragment$13$1(this), 100);
        }
    }
}
