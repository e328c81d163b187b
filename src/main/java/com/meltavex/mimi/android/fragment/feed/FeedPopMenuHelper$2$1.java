/*
 * Runs on AppInfo's handler after a report request returns. On an accepted reply it broadcasts the
 * same delete action as FeedPopMenuHelper$1$1, but with deleteType 2, then removes the reported
 * feed from NewsDataManager.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Intent;

import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.ServiceError;

class FeedPopMenuHelper$2$1 implements Runnable {
	
	private FeedPopMenuHelper$2 outer;
	
	private JsonObject response;
	
	FeedPopMenuHelper$2$1(
			FeedPopMenuHelper$2 outer, 
			JsonObject response) {
		this.outer = outer;
		this.response = response;
	}
	
	@Override
	public void run() {
		boolean isSuccess = ServiceError.handleResponseError(this.response, true);
		if (isSuccess) {
			Intent intent = new Intent("com.meltavex.mobile.android.feedmenu.delete");
			intent.putExtra("feedId", this.outer.feedId);
			// Receivers can tell a report from a delete only by this value, because both use the
			// same action and the same feedId extra.
			intent.putExtra("deleteType", 2);
			this.outer.owner.mContext.sendBroadcast(intent);
			
			// 从资讯数据中删除被举报的feed
			NewsDataManager.getInstance().deleteNews(this.outer.feedId);
		}
	}

}
