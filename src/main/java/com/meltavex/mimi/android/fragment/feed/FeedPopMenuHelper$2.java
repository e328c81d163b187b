/*
 * Callback for the report-feed request. Like FeedPopMenuHelper$1, it casts the reply to JsonObject
 * and posts a FeedPopMenuHelper$2$1 to AppInfo's handler for processing.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mobile.android.utils.AppInfo;

class FeedPopMenuHelper$2 implements INetResponse {

	final FeedPopMenuHelper owner;
	
	final long feedId;
	
	FeedPopMenuHelper$2(
			FeedPopMenuHelper owner, 
			long feedId) {
		this.owner = owner;
		this.feedId = feedId;
	}
	
	@Override
	public final void onResponse(final INetRequest request, final JsonValue response) {
		final JsonObject rootObject = (JsonObject) response;
		// The runnable takes the feed id from this object, not from the reply.
		AppInfo.getHandler().post(new FeedPopMenuHelper$2$1(this, rootObject));
	}

}
