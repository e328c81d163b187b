/*
 * Callback that HttpProviderWrapper hands each request together with its parsed JSON reply or an
 * error object.
 */
package com.meltavex.mimi.android.net;

import com.meltavex.mimi.android.json.JsonValue;

public interface INetResponse {

	void onResponse(INetRequest request, JsonValue jsonObject);
}
