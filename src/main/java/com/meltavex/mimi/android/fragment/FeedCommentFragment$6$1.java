/*
 * Runs the like response on the owner: when ServiceError.handleResponse returns false, liked is
 * flipped back and likeCount moves one step the other way, then the header is rebound.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;

class FeedCommentFragment$6$1 implements Runnable {
   private FeedCommentFragment$6 parentWrapper;
   private JsonObject responseObject;

   FeedCommentFragment$6$1(FeedCommentFragment$6 parent, JsonObject response) {
      parentWrapper = parent;
      responseObject = response;
   }

   @Override
   public void run() {
      if(!ServiceError.handleResponse(responseObject)) {
         boolean oldLiked = parentWrapper.owner.feedItem.liked;
         // Example: liked true with 10 likes gives change -1, so the item ends with 9 likes and
         // liked false.
         int change = oldLiked ? -1 : 1;
         FeedItem item = parentWrapper.owner.feedItem;
         item.likeCount = change + item.likeCount;
         parentWrapper.owner.feedItem.liked = !oldLiked;
         parentWrapper.owner.feedConverter.bindView(parentWrapper.owner.feedItem, parentWrapper.owner.headerView);
      }

   }
}
