/*
 * Handles taps on the feed popup menu. It closes the popup, finds the tapped row by comparing its
 * label with the share, delete and report strings, and then shares the stored item or asks the
 * helper to delete or report it.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedUtils;
import com.meltavex.mimi.android.friends.ShareUtil;

class FeedPopMenuHelper$FeedMenuClickListener implements AdapterView.OnItemClickListener {

	private FeedItem item;

	FeedPopMenuHelper$FeedMenuClickListener(final FeedPopMenuHelper owner) {
		this.owner = owner;
	}
	
	/**
	 * A null argument leaves the previous item in place. If clone throws, the exception is printed
	 * and the old item is kept.
	 */
	public final void setItem(FeedItem feedItem) {
		if (feedItem != null) {
			try {
				item = (FeedItem) feedItem.clone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
		this.owner.popupWindow.dismiss();
		// position indexes menuItems directly because the helper's adapter is built from that same
		// array, so rows and labels line up.
		if (this.owner.menuItems[position].equals(this.owner.mContext.getString(R.string.feed_item_menu_share))) {
			// 进行分享
			if (this.owner.holder != null) {
				SquareLayout imageLayout = this.owner.holder.imageLayout;
				Bitmap shareImage = FeedUtils.captureShareBitmap(imageLayout, 200);
				ShareUtil.getInstance();
				ShareUtil.startShareActivity(this.owner.mContext, item, shareImage);
				shareImage.recycle();
			}
		} else if (this.owner.menuItems[position].equals(this.owner.mContext.getString(R.string.feed_item_menu_delete))) {
			FeedPopMenuHelper.deleteFeed(this.owner, item.feedId);
		} else if (this.owner.menuItems[position].equals(this.owner.mContext.getString(R.string.feed_item_menu_report))) {
			FeedPopMenuHelper.reportFeed(this.owner, item.feedId);
		}

	}
	
	private FeedPopMenuHelper owner;

}
