/*
 * Handles a feed-detail result flagged as an error. With error code 51 it broadcasts the
 * feed-delete action carrying the feed id and delete type 3, drops that feed's news entry, then
 * finishes the activity; the broadcast and news steps are skipped when there is no feed item. Any
 * other error still counts the detail as loaded, ends the pull refresh, saves the refresh time and
 * clears refreshing.
 */
package com.meltavex.mimi.android.fragment;

import android.content.Intent;

import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;

class FeedCommentFragment$13 implements Runnable {
   private FeedCommentFragment owner;
   private JsonObject responseObject;

   FeedCommentFragment$13(FeedCommentFragment fragment, JsonObject response) {
      owner = fragment;
      responseObject = response;
   }

   @Override
   public void run() {
      if(ServiceError.getErrorCode(responseObject) == 51) {
         if(owner.feedItem != null) {
            Intent intent = new Intent("com.meltavex.mobile.android.feedmenu.delete");
            intent.putExtra("feedId", owner.feedItem.feedId);
            intent.putExtra("deleteType", 3);
            owner.getActivity().sendBroadcast(intent);
            NewsDataManager.getInstance().deleteNews(owner.feedItem.feedId);
         }

         owner.getActivity().finish();
      } else {
         // 16 is the detail bit; together with the comment bit 1 it makes the 17 that
         // checkLoadFinished waits for.
         owner.loadedSecondPart = 16;
         owner.checkLoadFinished();
         owner.pullListView.onRefreshComplete();
         SettingManager.getInstance().setTimestamp(true, owner.lastRefreshTime);
         owner.refreshing = false;
         owner.feedConverter.setRefreshing(owner.refreshing);
      }

   }
}
