/*
 * Pull listener that sets the header's last-updated label from lastRefreshTime once per pull
 * gesture. firstPull turns false on the first PULL_TO_REFRESH state and is reset only by RESET, so
 * repeated pull-state events within one gesture do not reformat the label.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$OnPullEventListener;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$State;

class FeedFragment$4 implements PullToRefreshBase$OnPullEventListener {
    private FeedFragment fragment;

    private boolean firstPull = true;

    FeedFragment$4(
            FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPullEvent(PullToRefreshBase$State state) {
        if (firstPull && state == PullToRefreshBase$State.PULL_TO_REFRESH) {
            firstPull = false;
            fragment.pullListView.getHeaderLayout().setLastUpdatedLabel(DateFormat.formatTime(fragment.lastRefreshTime));
        } else if (state == PullToRefreshBase$State.RESET) {
            firstPull = true;
        }

    }
}
