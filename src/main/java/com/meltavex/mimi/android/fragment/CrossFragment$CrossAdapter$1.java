/*
 * Click handler for the action text on a history row. It asks ServiceProvider to remove that
 * history entry, keyed by the item's timestamp (its circle id), with a CrossFragment$1 that drops
 * the row once the server reports success.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;
import com.meltavex.mimi.android.service.ServiceProvider;

class CrossFragment$CrossAdapter$1 implements View.OnClickListener {
    private CrossFragment$CrossAdapter adapter;
    private FeedCircleItem item;

    CrossFragment$CrossAdapter$1(CrossFragment$CrossAdapter adapter, FeedCircleItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ServiceProvider.removeCrossHistory(this.item.timestamp, new CrossFragment$1(adapter.fragment, this.item.timestamp));
    }
}
