/*
 * Runs on the app handler after a failed topic request and hides the topic grid.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

class FeedSearchFragment$2 implements Runnable
{
  private FeedSearchFragment host;

  FeedSearchFragment$2(FeedSearchFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public void run()
  {
    this.host.topicGridView.setVisibility(View.GONE);
    this.host.a(true);
  }
}
