/*
 * Stamps the pull header with the owner's last refresh time, formatted by DateFormat, once per
 * pull gesture: firstPull lets only the first PULL_TO_REFRESH event after creation or a reset set
 * the label.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$OnPullEventListener;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$State;

//对于第一次下拉刷新之前的时间问题进行处理
class FeedCommentFragment$1 implements PullToRefreshBase$OnPullEventListener {
    private FeedCommentFragment owner;
    private boolean firstPull;

    FeedCommentFragment$1(FeedCommentFragment fragment) {
        owner = fragment;
        firstPull = true;
    }

    @Override
    public final void onPullEvent(PullToRefreshBase$State state) {
        if(firstPull && state == PullToRefreshBase$State.PULL_TO_REFRESH) {
            firstPull = false;
            owner.pullListView.getHeaderLayout().setLastUpdatedLabel(DateFormat.formatDate(owner.lastRefreshTime));
        } else if(state == PullToRefreshBase$State.RESET) {
            // RESET re-arms firstPull, so the next gesture sets the label again.
            firstPull = true;
        }

    }
}
