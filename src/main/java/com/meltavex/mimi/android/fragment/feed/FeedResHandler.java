/*
 * Single receiver for feed request replies, which are told apart by result code.
 */
package com.meltavex.mimi.android.fragment.feed;

import com.meltavex.mimi.android.json.JsonObject;

public interface FeedResHandler {
	
	public void onResult(int resCode, JsonObject rootObject);
	
}
