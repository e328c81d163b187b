/*
 * Runs on AppInfo's handler after a delete request returns. If ServiceError.handleResponseError
 * accepts the reply, it broadcasts the delete action with the feed id and deleteType 1, then
 * removes the same feed from NewsDataManager.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Intent;

import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;

class FeedPopMenuHelper$1$1 implements Runnable {

	private FeedPopMenuHelper$1 outer;
	
	private JsonObject response;
	
	FeedPopMenuHelper$1$1(
			FeedPopMenuHelper$1 outer, 
			JsonObject response) {
		this.outer = outer;
		this.response = response;
	}
	
	@Override
	public void run() {
		boolean isSuccess = ServiceError.handleResponseError(this.response, true);
		// On failure nothing is broadcast or removed, so the feed stays in both the list and the
		// news data.
		if (isSuccess) {
			Intent intent = new Intent("com.meltavex.mobile.android.feedmenu.delete");
			intent.putExtra("feedId", this.outer.feedId);
			intent.putExtra("deleteType", 1);
			outer.owner.mContext.sendBroadcast(intent);
			
			// 从资讯数据中删除该feed
			NewsDataManager.getInstance().deleteNews(outer.feedId);
		}
	}
	
}
