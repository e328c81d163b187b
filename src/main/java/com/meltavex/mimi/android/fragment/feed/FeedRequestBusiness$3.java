/*
 * Response callback for loadFeedDetail. It forwards the reply, cast to JsonObject, to the
 * business's result handler under the fixed code 103.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;

class FeedRequestBusiness$3 implements INetResponse {

	@Override
	public final void onResponse(INetRequest request, JsonValue response) {
		JsonObject rootObject = (JsonObject) response;
		this.business.resHandler.onResult(103, rootObject);
	}

	FeedRequestBusiness$3(FeedRequestBusiness business) {
		this.business = business;
	}
	
	private FeedRequestBusiness business;
}
