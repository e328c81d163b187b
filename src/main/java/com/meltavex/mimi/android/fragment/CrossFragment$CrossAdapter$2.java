/*
 * Click handler for any non-header row. It opens CircleFeedFragment through TerminalActivity,
 * passing the row's content as "circleName" and, as "circleId", its timestamp, which parseCircles
 * filled from the circle's id.
 */
package com.meltavex.mimi.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.feed.data.FeedCircleItem;

class CrossFragment$CrossAdapter$2 implements View.OnClickListener {
    private CrossFragment$CrossAdapter adapter;
    private FeedCircleItem item;

    CrossFragment$CrossAdapter$2(CrossFragment$CrossAdapter adapter, FeedCircleItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        b.putString("circleName", item.content);
        b.putLong("circleId", item.timestamp);
        TerminalActivity.startFragment(adapter.fragment.getActivity(), CircleFeedFragment.class, b);
    }
}
