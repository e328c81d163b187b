/*
 * Handles an error from a comment request: ends the pull refresh, saves the refresh time and still
 * marks the comments loaded, so the first display is not held back.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.utils.SettingManager;

class FeedCommentFragment$15 implements Runnable {
   private FeedCommentFragment owner;

   FeedCommentFragment$15(FeedCommentFragment fragment) {
      owner = fragment;
   }

   @Override
   public void run() {
      owner.pullListView.onRefreshComplete();
      SettingManager.getInstance().setTimestamp(true, owner.lastRefreshTime);
      owner.loadedFirstPart = 1;
      owner.checkLoadFinished();
      owner.updateEmptyView();
   }
}
