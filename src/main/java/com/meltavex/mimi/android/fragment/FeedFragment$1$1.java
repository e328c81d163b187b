/*
 * Runs on the main thread after a successful feed-item upload. It hides the adapter's progress
 * indicator, starts a pull refresh and records the user timestamp.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.utils.SettingManager;

class FeedFragment$1$1 implements Runnable {
    private FeedFragment$1 receiver;

    FeedFragment$1$1(FeedFragment$1 receiver) {
      this.receiver = receiver;
    }

    public void run() {
      if ((receiver.fragment.feedAdapter != null) && (receiver.fragment.listView != null))
      {
        receiver.fragment.feedAdapter.dismissProgress();
        receiver.fragment.pullListView.refresh();
      }
      // This runs even when the views are gone, so the timestamp still advances.
      SettingManager.getInstance().setUserTimestamp(System.currentTimeMillis());
    }
  }
