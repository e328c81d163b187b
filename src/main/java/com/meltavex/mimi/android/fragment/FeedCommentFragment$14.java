package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;

/**
 * Applies a loaded feed detail on the main thread, replacing feedItem.
 */
class FeedCommentFragment$14 implements Runnable {
   private FeedCommentFragment owner;
   private JsonObject responseObject;

   FeedCommentFragment$14(FeedCommentFragment fragment, JsonObject response) {
      owner = fragment;
      responseObject = response;
   }

   @Override
   public void run() {
      FeedItem newItem = FeedDataParser.parseFeedItem(responseObject);
      long inboxId = 0L;
      long groupId = 0L;
      // The old inbox and circle ids are kept only for fromType 1 (a list row); otherwise the
      // inbox id becomes 0, which stops the sync in onDestroy.
      if(owner.fromType == 1 && owner.feedItem != null) {
         inboxId = owner.feedItem.inboxId;
         groupId = owner.feedItem.groupId;
      }

      owner.feedItem = newItem;
      owner.feedItem.inboxId = inboxId;
      owner.feedItem.groupId = groupId;
      owner.feedConverter.bindView(owner.feedItem, owner.headerView);
      owner.loadedSecondPart = 16;
      owner.checkLoadFinished();
      owner.updateInputState();
      // Marks the detail as loaded so onDestroy syncs it.
      owner.needsSync = true;
      owner.refreshing = false;
      owner.feedConverter.setRefreshing(owner.refreshing);
   }
}
