/*
 * Owns a popup list menu for a feed item. The constructor builds the window and its adapter from a
 * string array. show() records the item and view holder and anchors the popup under a view. The
 * click listener calls deleteFeed or reportFeed, whose replies are handled by FeedPopMenuHelper$1
 * and FeedPopMenuHelper$2. Fields without private are read directly by those helper classes.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.service.ServiceProvider;

public class FeedPopMenuHelper {

	PopupWindow popupWindow;
	Context mContext;
	private ListView listView;
	String[] menuItems;
	private int offsetY;
	private FeedPopMenuHelper$FeedMenuClickListener clickListener;
	FeedAdapter.FeedItemHolder holder;

	public FeedPopMenuHelper(final Context mContext) {
		this.mContext = mContext;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		listView = (ListView) inflater.inflate(R.layout.feed_item_menu, null);
		float width = mContext.getResources().getDimension(R.dimen.news_item_detail_menu_width);
		int w = Math.round(width);
		// offsetY is 12 dp converted to pixels, for example 24 at a density of 2.0. show()
		// subtracts it to raise the popup.
		offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
		popupWindow = new PopupWindow(listView, w, ViewGroup.LayoutParams.WRAP_CONTENT);
		//触摸其他区域是窗口消失
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dropbg_whitepop));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		menuItems = mContext.getResources().getStringArray(R.array.feed_item_menu_items);
		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(mContext, R.layout.feed_item_menu_item, menuItems);
		listView.setAdapter(aAdapter);
		clickListener = new FeedPopMenuHelper$FeedMenuClickListener(this);
		listView.setOnItemClickListener(clickListener);
	}

	static void deleteFeed(FeedPopMenuHelper helper, long feedId) {
		ServiceProvider.removeFeed(feedId, new FeedPopMenuHelper$1(helper, feedId));
	}

	static void reportFeed(FeedPopMenuHelper helper, long feedId) {
		ServiceProvider.accuseFeed(feedId, new FeedPopMenuHelper$2(helper, feedId));
	}

	public final void show(final View v, final FeedItem mFeedItem, final FeedAdapter.FeedItemHolder holder) {
		// A call made while the popup is already showing is ignored, so the item and holder from
		// the earlier call stay in use.
		if (popupWindow != null && !popupWindow.isShowing()) {
			this.holder = holder;
			// The item and holder are stored before the popup appears, so a tap acts on the feed
			// passed to this call.
			clickListener.setItem(mFeedItem);
			popupWindow.setFocusable(true);
			popupWindow.update();
			//向上偏移12DP
			popupWindow.showAsDropDown(v, 0, -offsetY);
		}
	}
}
