/*
 * Wires seven topic tiles in a given layout: bindViews finds each tile by id, sets its icon and
 * routes its clicks to this object, and onClick turns the tapped tile's id into a fixed hashtag
 * string passed to the registered listener. The listener may be set before or after bindViews;
 * clicks arriving while no listener is set are ignored.
 */
package com.meltavex.mimi.android.fragment.feed.search;

import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

public class FeedTopicUtil implements View.OnClickListener {
    private RoundedImageView bibiImage;
    private RoundedImageView collegeImage;
    private RoundedImageView explosiveImage;
    private RoundedImageView feelingImage;
    private RoundedImageView funnyImage;
    private RoundedImageView adventureImage;
    private RoundedImageView newsImage;
    /**
     * Null until setOnBlockItemClickListener is called; onClick checks it before any dispatch, and
     * passing null turns dispatch off again.
     */
    private FeedTopicUtil$OnBlockItemClickListener listener;

    public final void setOnBlockItemClickListener(FeedTopicUtil$OnBlockItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Call this before clicks can arrive, since it is what registers this object on the tiles. The
     * root view must contain all seven ids: findViewById returns null for a missing one, and the
     * icon call on that null field throws.
     */
    public final void bindViews(View rootView) {
        this.bibiImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_guess_bibi);
        this.funnyImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_funny);
        this.explosiveImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_explosive);
        this.adventureImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_adventure);
        this.collegeImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_college);
        this.feelingImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_feeling);
        this.newsImage = (RoundedImageView) rootView.findViewById(R.id.feed_recommend_news);
        this.bibiImage.setImageResource(R.drawable.feed_ic_topic_bibi);
        this.funnyImage.setImageResource(R.drawable.feed_ic_topic_funny);
        this.explosiveImage.setImageResource(R.drawable.feed_ic_topic_explosive);
        this.feelingImage.setImageResource(R.drawable.feed_ic_topic_feeling);
        this.adventureImage.setImageResource(R.drawable.feed_ic_topic_adventure);
        this.collegeImage.setImageResource(R.drawable.feed_ic_topic_college);
        this.newsImage.setImageResource(R.drawable.feed_ic_topic_news);
        this.bibiImage.setOnClickListener(this);
        this.funnyImage.setOnClickListener(this);
        this.explosiveImage.setOnClickListener(this);
        this.feelingImage.setOnClickListener(this);
        this.adventureImage.setOnClickListener(this);
        this.collegeImage.setOnClickListener(this);
        this.newsImage.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.listener != null) {
            int id = v.getId();
            if (id == R.id.feed_recommend_guess_bibi) {
                this.listener.onTopicClick("#每周一bibi#");
            } else if (id == R.id.feed_recommend_funny) {
                this.listener.onTopicClick("#搞笑233#");
            } else if (id == R.id.feed_recommend_explosive) {
                this.listener.onTopicClick("#爆料#");
            } else if (id == R.id.feed_recommend_feeling) {
                this.listener.onTopicClick("#情感#");
            } else if (id == R.id.feed_recommend_adventure) {
                this.listener.onTopicClick("#真心话大冒险#");
            } else if (id == R.id.feed_recommend_college) {
                this.listener.onTopicClick("#上了你的大学#");
            } else if (id == R.id.feed_recommend_news) {
                this.listener.onTopicClick("#大新闻#");
            }
        }
    }
}
