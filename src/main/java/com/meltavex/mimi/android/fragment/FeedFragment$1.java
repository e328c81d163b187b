/*
 * Receives upload-finished broadcasts and ignores any whose FROM extra is not FROM_FEED. A
 * FEED_ITEM upload is answered on the main handler: success posts FeedFragment$1$1 after
 * FeedUtils' retain time, and failure posts FeedFragment$1$2 with the message. Any other upload
 * reloads the feed at once. On success it first records the user timestamp; on failure it first
 * toasts the message.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.utils.AppInfo;

class FeedFragment$1 extends BroadcastReceiver {
    final FeedFragment fragment;

    FeedFragment$1(FeedFragment fragment) {
      this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
      String from = intent.getStringExtra("FROM");
      if ("FROM_FEED".equals(from)) {
        String msg = intent.getStringExtra("MSG");
        String feedItem = intent.getStringExtra("FEED_ITEM");
        // A missing CODE gives -1. Only 0 counts as success, so a missing code takes the failure
        // branch.
        int code = intent.getIntExtra("CODE", -1);
        if ("FEED_ITEM".equals(feedItem)) {
          if (code == 0) {
            long delay = FeedUtils.getUploadRetainTime();
            AppInfo.getMainHandler().postDelayed(new FeedFragment$1$1(this), delay);
          }
          else{
            AppInfo.getMainHandler().post(new FeedFragment$1$2(this, msg));
          }
        }
        else{
            if (code == 0)
            {
              SettingManager.getInstance().setUserTimestamp(System.currentTimeMillis());
              fragment.loadFeeds(true);
            }
            else{
                Toast.makeText(fragment.getActivity(), msg, 0).show();
                fragment.loadFeeds(true);
            }
        }
      }
    }
  }
