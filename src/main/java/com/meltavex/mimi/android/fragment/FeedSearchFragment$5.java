/*
 * Applies a successful search reply on the app handler. It parses the feed items and falls back to
 * recommended feeds when none match. It then fills or extends the result adapter, sets the notice
 * and tip headers, and decides from the fragment's offset and the reply's total whether more pages
 * can load.
 */
package com.meltavex.mimi.android.fragment;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.json.JsonObject;

import java.util.ArrayList;

class FeedSearchFragment$5 implements Runnable
{
  private FeedSearchFragment host;
  private JsonObject obj;
  /**
   * True for a load-more page, whose items are added after the current ones instead of replacing
   * them.
   */
  private boolean isAppend;

  FeedSearchFragment$5(FeedSearchFragment fragment, JsonObject obj, boolean isAppend)
  {
    this.host = fragment;
    this.obj = obj;
    this.isAppend = isAppend;
  }

  @Override
  public void run()
  {
    this.host.a(true);
    ArrayList list = FeedDataParser.parseFeedItemsByKey(this.obj, "feeds", this.host.searchedAdapter.getSelectedItems(), this.host.newQuery);
    // 没有返回feeds时，使用推荐feeds
    boolean usedRecommend;
    // usedRecommend is true only when feeds is empty and recommend_feeds has items; if both are
    // empty, list holds the second parse result.
    if (((list == null) || (list.size() <= 0))
        && ((list = FeedDataParser.parseFeedItemsByKey(this.obj, "recommend_feeds", this.host.searchedAdapter.getSelectedItems(), this.host.newQuery)) != null)
        && (list.size() > 0))
    {
      usedRecommend = true;
    }
    else
    {
      usedRecommend = false;
    }
    if (this.isAppend)
    {
      this.host.searchedAdapter.appendItems(list);
      this.host.pullListView.notifyLoadComplete();
    }
    else
    {
      this.host.searchedAdapter.setItems(list);
    }
    // The count covers every loaded page. With no items only the notice shows, direct results hide
    // both lines, and recommended results show the notice plus the tip.
    if (this.host.searchedAdapter.getCount() == 0)
    {
      FeedSearchFragment.showEmptyNotice(this.host, true);
      FeedSearchFragment.showTipText(this.host, false);
    }
    else if (!usedRecommend)
    {
      FeedSearchFragment.showTipText(this.host, false);
      FeedSearchFragment.showEmptyNotice(this.host, false);
    }
    else
    {
      FeedSearchFragment.showTipText(this.host, true);
      FeedSearchFragment.showEmptyNotice(this.host, true);
    }
    if ((list != null) && (list.size() != 0))
    {
      // Example: offset 50, 30 items and total 100 give 80 < 100, so load-more stays on; with
      // total 80 it turns off.
      int total = (int)this.obj.getNum("total");
      if (this.host.offset + list.size() < total)
        this.host.pullListView.enableLoadMore();
      else
        this.host.pullListView.disableLoadMore();
      FeedSearchFragment.hideTopicGrid(this.host, false, true);
    }
    else
    {
      this.host.pullListView.disableLoadMore();
    }
  }
}
