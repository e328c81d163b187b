/*
 * Runs on the main thread to pass a changed FeedItem to the adapter's updateItem. It is posted
 * when FeedFragment receives data code 51.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.data.FeedItem;

class FeedFragment$12 implements Runnable {
    private FeedFragment fragment;

    private FeedItem item;

    FeedFragment$12(FeedFragment fragment, 
             FeedItem item) {
      this.fragment = fragment;
      this.item = item;
    }

    public void run() {
      fragment.feedAdapter.updateItem(item);
    }
  }
