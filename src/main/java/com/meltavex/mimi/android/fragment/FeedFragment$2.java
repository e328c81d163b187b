/*
 * Receives feed-menu delete broadcasts. It drops the feed from the adapter's failed items, then
 * passes code "40" to FeedDataManager with the feed id and delete type.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;

class FeedFragment$2 extends BroadcastReceiver {
    private FeedFragment fragment;

    FeedFragment$2(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long feedId = intent.getLongExtra("feedId", -1L);
        int deleteType = intent.getIntExtra("deleteType", 4);
        // Ids of zero or below are ignored, including the -1 default for a missing extra. A
        // missing deleteType defaults to 4.
        if (feedId > 0 && fragment.feedAdapter != null) {
            fragment.feedAdapter.removeFailed(feedId);
            FeedDataManager.getInstance().loadData("40", feedId,
                    deleteType);
        }
    }
}
