/*
 * Runs after a failed search request: shows the topic grid again and turns off load-more so no
 * further page is fetched.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

class FeedSearchFragment$4 implements Runnable
{
  private FeedSearchFragment host;

  FeedSearchFragment$4(FeedSearchFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public void run()
  {
    this.host.topicGridView.setVisibility(View.VISIBLE);
    this.host.a(true);
    this.host.pullListView.disableLoadMore();
  }
}
