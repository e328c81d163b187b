/*
 * Network callback for a feed post. When ServiceError.handleResponse accepts the response and it
 * carries a non-empty content_voice URL, the locally encoded MP3 at task.mp3Path is imported into
 * the audio cache under that URL. Whatever the outcome, the raw response is then forwarded to the
 * task's listener, if one is set.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.audio.base.AudioCacheFactory;
import com.meltavex.mobile.android.utils.AppInfo;

class PublishRequestTask$2 implements INetResponse {
	private PublishRequestTask task;

	@Override
	public final void onResponse(INetRequest request, JsonValue response) {

		// The cast requires the response to be a JsonObject; any other JsonValue subtype throws
		// ClassCastException here, before the listener is called.
		if (ServiceError.handleResponse((JsonObject) response)) {
			String url = ((JsonObject) response).getString("content_voice");
			
			if (!TextUtils.isEmpty(url)){
			AudioCacheFactory
			.getCache(AppInfo.getContext()).importFile(task.mp3Path, url);
			}
		}

		if (task.listener != null) {
			task.listener.onPublishResult(response);
		}
	}

	PublishRequestTask$2(PublishRequestTask task) {
		this.task = task;
	}
}
