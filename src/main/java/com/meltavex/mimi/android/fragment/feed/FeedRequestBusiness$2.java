/*
 * Response callback carrying a result code chosen by the caller. FeedRequestBusiness uses it for
 * feed lists, with 101 for a first load or refresh and 102 for a later page, and the reply is
 * forwarded as JsonObject.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;

class FeedRequestBusiness$2 implements INetResponse {

	@Override
	public final void onResponse(INetRequest request, JsonValue response) {
		JsonObject rootObject = (JsonObject) response;

		this.business.resHandler.onResult(this.resultCode, rootObject);
	}

	FeedRequestBusiness$2(FeedRequestBusiness business, int resultCode) {
		this.business = business;
		this.resultCode = resultCode;
	}
	
	private FeedRequestBusiness business;
	
	private int resultCode;
}
