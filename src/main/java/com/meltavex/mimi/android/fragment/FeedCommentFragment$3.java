/*
 * Finishes the host activity when a feed-delete broadcast names the shown feed: the feedId extra
 * must be positive and equal the current feed's id, and a missing extra reads as -1.
 */
package com.meltavex.mimi.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FeedCommentFragment$3 extends BroadcastReceiver {
   private FeedCommentFragment owner;

   FeedCommentFragment$3(FeedCommentFragment fragment) {
      owner = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      long id = intent.getLongExtra("feedId", -1L);
      if(id > 0L && owner.feedItem != null && id == owner.feedItem.feedId) {
         owner.getActivity().finish();
      }

   }
}
