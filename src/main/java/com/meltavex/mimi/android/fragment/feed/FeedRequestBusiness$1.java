/*
 * Response callback that casts the reply to JsonObject and passes it to the business's result
 * handler under the fixed code 100.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;

class FeedRequestBusiness$1 implements INetResponse {

	@Override
	public final void onResponse(INetRequest request, JsonValue response) {
		JsonObject rootObject = (JsonObject) response;
		this.business.resHandler.onResult(100, rootObject);
	}
	
	private FeedRequestBusiness business;

}
