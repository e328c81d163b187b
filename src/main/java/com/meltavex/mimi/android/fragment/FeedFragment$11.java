/*
 * Runs on the main thread to remove a feed from the adapter by id. Code 1 first toasts a deleted
 * notice and code 2 a reported notice.
 */
package com.meltavex.mimi.android.fragment;

import android.widget.Toast;

import com.meltavex.mobile.android.utils.AppInfo;

class FeedFragment$11 implements Runnable {
    private FeedFragment fragment;

    private int code;

    private long feedId;

    FeedFragment$11(FeedFragment fragment, 
             int type, long feedId) {
      this.fragment = fragment;
      this.code = type;
      this.feedId = feedId;
    }

    public void run() {
      String tipString = "";
      if (code == 1) {
        tipString = "已删除";
      } else if (code == 2) {
        tipString = "已举报";
      }
      // Any other code shows no toast, but the item is still removed.
      if (!"".equals(tipString)) {
        Toast.makeText(AppInfo.getContext(), tipString, Toast.LENGTH_SHORT).show();
      }
      fragment.feedAdapter.removeItem(feedId);
    }
  }
