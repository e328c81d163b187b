/*
 * Sets the pull header's last-updated label from the fragment's lastRefreshTime, once per pull
 * gesture.
 */
package com.meltavex.mimi.android.fragment.news;

import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$OnPullEventListener;
import com.meltavex.mobile.android.ui.view.pulltorefresh.PullToRefreshBase$State;

class NewsFragment$1 implements PullToRefreshBase$OnPullEventListener {
  private NewsFragment fragment;

  private boolean readyToRefresh;

  NewsFragment$1(NewsFragment fragment) {
    this.fragment = fragment;
    readyToRefresh = true;
  }

  @Override
  public final void onPullEvent(PullToRefreshBase$State state) {
    // readyToRefresh drops on the first PULL_TO_REFRESH state and comes back only on RESET, so
    // repeated pull events while dragging do not reformat the label.
    if ((readyToRefresh) && (state == PullToRefreshBase$State.PULL_TO_REFRESH)) {
      readyToRefresh = false;
      fragment.listView.getHeaderLayout().setLastUpdatedLabel(DateFormat.formatTime(fragment.lastRefreshTime));
    } else if (state == PullToRefreshBase$State.RESET) {
      readyToRefresh = true;
    }
  }
}
