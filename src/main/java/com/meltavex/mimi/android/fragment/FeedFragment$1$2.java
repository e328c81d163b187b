/*
 * Runs on the main thread after a failed feed-item upload. It hides the adapter's progress
 * indicator while the views still exist, then shows the carried message as a short toast.
 */
package com.meltavex.mimi.android.fragment;

import android.widget.Toast;

import com.meltavex.mobile.android.utils.AppInfo;

class FeedFragment$1$2 implements Runnable {
    private FeedFragment$1 receiver;

    private String message;

    FeedFragment$1$2(FeedFragment$1 receiver,
            String message) {
      this.receiver = receiver;
      this.message = message;
    }

    public void run() {
      // Once the fragment's views are gone, these null checks skip the adapter call.
      if ((receiver.fragment.feedAdapter != null) && (receiver.fragment.listView != null))
        receiver.fragment.feedAdapter.dismissProgress();
      Toast.makeText(AppInfo.getContext(), this.message, 0).show();
    }
  }
