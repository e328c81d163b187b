package com.meltavex.mimi.android.fragment;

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
    this.host.topicGridView.setVisibility(8);
    this.host.a(true);
  }
}
