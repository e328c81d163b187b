/*
 * The callback contract for PublishRequestTask: it gets either the server's response or one int
 * error code.
 */
package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.json.JsonValue;

public interface PublishRequestTask$PublishRequestListener {
	public void onPublishResult(JsonValue response);
	/**
	 * Codes set by PublishRequestTask are 1 for voice problems, 2 for image or file failures and 3
	 * for running out of memory.
	 */
	public void onPublishError(int errorCode);
}
