/*
 * Response callback for the hot topics request made by loadFeedList. It forwards the reply as
 * JsonObject to the result handler under code 106.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;

class FeedRequestBusiness$5 implements INetResponse {

	@Override
	public final void onResponse(INetRequest request, JsonValue response) {
		JsonObject rootObject = (JsonObject) response;
		this.business.resHandler.onResult(106, rootObject);
	}

	FeedRequestBusiness$5(FeedRequestBusiness business) {
		this.business = business;
	}
	
	private FeedRequestBusiness business;
}
