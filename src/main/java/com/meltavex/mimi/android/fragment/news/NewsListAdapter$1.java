/*
 * Click handler for one news tile: it clears the tile's pending notification state and redraws the
 * list, then opens the feed's comment screen with a FeedItem built from the model and dismisses
 * that feed through NewsDataManager.
 */
package com.meltavex.mimi.android.fragment.news;

import android.view.View;

import com.meltavex.mimi.android.fragment.FeedCommentFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;

class NewsListAdapter$1 implements View.OnClickListener {
    private NewsListAdapter adapter;
    private NewsModel model;

    NewsListAdapter$1(NewsListAdapter adapter, NewsModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        // Only a pending model is reset; setting notifyCount to 0 and notifyState to 1
        // (NEWS_STATE_NO_PENDING) makes the next bind hide the buttons and show the avatar.
        if (!this.model.isNotifyNoPending()) {
            this.model.notifyCount = 0;
            this.model.notifyState = 1;
            this.adapter.notifyDataSetChanged();
        }
        FeedItem feedItem = FeedDataParser.createFeedItem(this.model.feedId,
                this.model.content, this.model.backImageUrl, this.model.backImageSystem,
                this.model.voiceLength, null);
        FeedItem targetItem = feedItem;
        // 语音feed的内容作为最后一个参数传入
        if (this.model.feedType == 1) {
            targetItem = FeedDataParser.createFeedItem(this.model.feedId,
                    null, this.model.backImageUrl, this.model.backImageSystem,
                    this.model.voiceLength, this.model.content);
        }
        FeedCommentFragment.startWithItem(this.adapter.mContext,
                targetItem, 2);
        NewsDataManager.getInstance().dismissNews(this.model.feedId);
    }
}
