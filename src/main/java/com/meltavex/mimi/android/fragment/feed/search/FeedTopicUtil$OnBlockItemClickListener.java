/*
 * Callback through which FeedTopicUtil reports the hashtag of a tapped topic tile.
 */
package com.meltavex.mimi.android.fragment.feed.search;

public interface FeedTopicUtil$OnBlockItemClickListener {
    void onTopicClick(String topic);
}
