/*
 * List adapter for feed search results. Each row shows the feed's title, source, like and comment
 * counts with icons, and a background image taken from the user's image URL or, if that is empty,
 * from a system background resource. setItems replaces the rows and appendItems adds more at the
 * end; both refresh the list. Rows are inflated once and their views kept in a FeedSearchedHolder
 * tag, so every bind must reset each view it changes.
 */
package com.meltavex.mimi.android.fragment.feed.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.fragment.FeedCommentFragment;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.publish.SysFeedBgManager;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.RecyclingUtils$Scheme;
import com.meltavex.mobile.android.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;

public class FeedSearchedAdapter extends BaseAdapter {

	private ArrayList items;
	/**
	 * getSelectedItems returns this same set, not a copy, so changes made through it stay in the
	 * adapter.
	 */
	private HashSet selectedSet = new HashSet();
	private int screenWidth;
	private int imageSize;
	Context mContext;
	
	public FeedSearchedAdapter(Context context) {
		mContext = context;
		
		items = new ArrayList();
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Screen width and the feed_size_search_result dimension give the width and height for
		// loading user images.
		screenWidth = metrics.widthPixels;
		imageSize = (int) mContext.getResources().getDimension(R.dimen.feed_size_search_result);
	}
	
	/**
	 * 返回用户选择的item
	 */
	public final HashSet getSelectedItems() {
		return selectedSet;
	}
	
	/**
	 * Null or empty input leaves the list empty, and the view is still refreshed.
	 */
	public final void setItems(ArrayList items) {
		this.items.clear();
		if(items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Null or empty input changes nothing and skips the refresh.
	 */
	public final void appendItems(ArrayList items) {
		if(items != null && items.size() > 0) {
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedItem item = (FeedItem) getItem(position);
		FeedSearchedHolder holder = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feed_search_item, null);
			holder = new FeedSearchedHolder();
			
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
			holder.image = (RoundedImageView) convertView.findViewById(R.id.feed_bg_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.feed_title);
			holder.sourceView = (TextView) convertView.findViewById(R.id.feed_source);
			holder.commentView = (TextView) convertView.findViewById(R.id.comment_view);
			holder.likeView = (TextView) convertView.findViewById(R.id.like_view);
			holder.moreButton = (ImageButton) convertView.findViewById(R.id.feed_more);

			convertView.setTag(holder);
		}
		else {
			holder = (FeedSearchedHolder) convertView.getTag();
		}
		
		// A new bundle and click listener are built on each bind, so a reused row always opens the
		// item now shown in it.
		final Bundle bundle = new Bundle();
		bundle.putParcelable("feedItem", item);
		bundle.putInt("from", 1);
		/**
		 * 监听器
		 */
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
	        	public void onClick(View v) {
					// 类型为2的微廊点击后进入评论页
					if (item.feedType == 2) {
						TerminalActivity.start(mContext, FeedCommentFragment.class, bundle);
					}
				}
			});
		
		SysFeedBgManager.getInstance().getDefaultBgRes(item.backImgSystem);
		// One colour is used for title, source and both counts.
		int color = mContext.getResources().getColor(R.color.detail_text_bg);
		
		String titleStr = item.getContent(0);
		holder.titleView.setText(titleStr);
		holder.titleView.setTextColor(color);
		
		// Visibility and icons are set on every bind because a reused row keeps whatever the last
		// item set.
		holder.sourceView.setVisibility(View.VISIBLE);
		holder.sourceView.setTextColor(color);
		holder.sourceView.setText(item.from);
		// 点赞数
		holder.likeView.setVisibility(View.VISIBLE);
		holder.likeView.setText(Methods.formatCount(item.likeCount, 1));
		// The like icon follows the item's liked flag.
		int resId = item.liked ? R.drawable.feed_like : R.drawable.feed_unlike;
		Drawable drawable = mContext.getResources().getDrawable(resId);
		holder.likeView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		holder.likeView.setTextColor(color);
		
		// 评论数
		holder.commentView.setVisibility(View.VISIBLE);
		holder.commentView.setText(Methods.formatCount(item.commentCount, 1));
		drawable = mContext.getResources().getDrawable(R.drawable.feed_comment);
		holder.commentView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		holder.commentView.setTextColor(color);
		
		/**
		 * 加载图片
		 */
		
		if(!TextUtils.isEmpty(item.backImgUser)) {
			LoadOptions loadOptions = new LoadOptions();
			loadOptions.loadingResId = R.drawable.feed_defaultpic;
			loadOptions.failResId = R.drawable.feed_defaultpic;
			loadOptions.withSize(screenWidth, imageSize);
			holder.image.loadImage(item.backImgUser, loadOptions, null);
		} 
		else {
			// With no user image, the system background drawable is loaded by wrapping its
			// resource id in the DRAWABLE scheme, showing the thumbnail while loading and the same
			// background on failure; no size is set.
			int thumbResId = SysFeedBgManager.getInstance().getThumbRes(item.backImgSystem);
			int bgResId = SysFeedBgManager.getInstance().getBgRes(item.backImgSystem);
			LoadOptions loadOptions = new LoadOptions();
			loadOptions.loadingResId = thumbResId;
			loadOptions.failResId = bgResId;
			holder.image.loadImage(RecyclingUtils$Scheme.DRAWABLE.wrap(String.valueOf(bgResId)), loadOptions, null);
		}
		
		return convertView;
	}

    public static class FeedSearchedHolder {
    	public RelativeLayout rootLayout;
    	public RoundedImageView image;
    	public TextView titleView;
    	public TextView sourceView;
    	public TextView commentView;
    	public TextView likeView;
    	public ImageButton moreButton;
    }

}
