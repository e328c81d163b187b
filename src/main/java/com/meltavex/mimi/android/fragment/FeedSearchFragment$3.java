/*
 * Runs on the app handler after topics load, showing the topic grid and handing the parsed topic
 * list to its adapter.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;

import java.util.ArrayList;

class FeedSearchFragment$3 implements Runnable
{
  private FeedSearchFragment host;
  private ArrayList topics;

  FeedSearchFragment$3(FeedSearchFragment fragment, ArrayList topics)
  {
    this.host = fragment;
    this.topics = topics;
  }

  @Override
  public void run()
  {
    this.host.a(true);
    this.host.topicGridView.setVisibility(View.VISIBLE);
    this.host.topicAdapter.setTopics(this.topics);
  }
}
