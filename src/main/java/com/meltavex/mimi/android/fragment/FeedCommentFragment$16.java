/*
 * Applies a parsed comment list to the owner. Only a first page replaces the adapter's comments,
 * ends the pull refresh and saves the refresh time. Any page marks the comments loaded, then
 * reruns the first-load check and the empty-header update.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.utils.SettingManager;

import java.util.ArrayList;

class FeedCommentFragment$16 implements Runnable {
   private FeedCommentFragment owner;
   private boolean firstPage;
   private ArrayList comments;

   FeedCommentFragment$16(FeedCommentFragment fragment, boolean isFirstPage, ArrayList commentList) {
      owner = fragment;
      firstPage = isFirstPage;
      comments = commentList;
   }

   @Override
   public void run() {
      owner.loadedFirstPart = 1;
      if(firstPage) {
         owner.commentAdapter.setComments(comments);
         owner.pullListView.onRefreshComplete();
         SettingManager.getInstance().setTimestamp(true, owner.lastRefreshTime);
      }

      owner.checkLoadFinished();
      owner.updateEmptyView();
   }
}
