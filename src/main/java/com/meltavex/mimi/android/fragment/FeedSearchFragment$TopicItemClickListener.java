/*
 * Turns a tap on a topic grid cell into a search for that topic.
 */
package com.meltavex.mimi.android.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.meltavex.mimi.android.fragment.feed.data.FeedTopic;

public class FeedSearchFragment$TopicItemClickListener
  implements AdapterView.OnItemClickListener
{
  private FeedSearchFragment host;

  public FeedSearchFragment$TopicItemClickListener(FeedSearchFragment fragment)
  {
    this.host = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Looks up the tapped topic by grid position and puts its thumbUrl into the search view with
    // submit set, which calls onQueryTextSubmit and runs the search.
    FeedTopic topic = (FeedTopic)this.host.topicAdapter.getItem(position);
    // 点击话题后，直接搜索该项话题
    this.host.mSearchView.setQuery(topic.thumbUrl, true);
  }
}
