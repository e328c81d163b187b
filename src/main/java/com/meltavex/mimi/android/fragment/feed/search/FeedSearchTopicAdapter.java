/*
 * List adapter that shows topics as rows of a rounded image and a title. setTopics replaces the
 * adapter's own copy of the list and refreshes the view; getView inflates a row once, keeps its
 * views in a TopicHolder set as the row's tag, and rebinds image and title on each reuse.
 */
package com.meltavex.mimi.android.fragment.feed.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedTopic;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class FeedSearchTopicAdapter extends BaseAdapter {

	/**
	 * Items are cast to FeedTopic in getView, so only FeedTopic objects may be put here.
	 */
	private ArrayList topics;
	private Context mContext;
	private LoadOptions loadOptions;
	// 缩略图展示大小
	private int imageSize;
	
	public FeedSearchTopicAdapter(Context context) {
		topics = new ArrayList();
		mContext = context;
		
		loadOptions = new LoadOptions();
		// The image load is sized to a square of the topic_size dimension, with the default head
		// drawable shown while loading and on failure.
		imageSize = (int) mContext.getResources().getDimension(R.dimen.topic_size);
		loadOptions.withSize(imageSize, imageSize);
		loadOptions.failResId = R.drawable.defalt_head;
		loadOptions.loadingResId = R.drawable.defalt_head;
	}
	
	/**
	 * Contents are copied into the adapter's list, so later changes to the caller's list are not
	 * seen; null or empty input clears the rows.
	 */
	public final void setTopics(ArrayList topics) {
		this.topics.clear();
		if(topics != null && topics.size() > 0) {
			this.topics.addAll(topics);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedTopic topic = (FeedTopic) getItem(position);
		
		TopicHolder holder = null;
		if(convertView ==null) {
			holder = new TopicHolder();
			convertView = View.inflate(mContext, R.layout.feed_search_topic_item, null);
			
			holder.image = (RoundedImageView) convertView.findViewById(R.id.icon_head);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
			
			convertView.setTag(holder);
		} else {
			holder = (TopicHolder) convertView.getTag();
		}
		
		// Loads the full imageUrl, not thumbUrl, scaled by loadOptions.
		holder.image.loadImage(topic.imageUrl, loadOptions, null);
		holder.titleView.setText(topic.title);
		
		return convertView;
	}

	public static class TopicHolder {
    	public RoundedImageView image;
    	public TextView titleView;
    }
}
