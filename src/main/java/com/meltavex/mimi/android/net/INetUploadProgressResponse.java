/*
 * Response that HttpProviderWrapper's upload entity also notifies at the start, after each full
 * chunk and at completion.
 */
package com.meltavex.mimi.android.net;

public interface INetUploadProgressResponse extends INetResponse {
	void onUploadStart();
	void onUploadProgress();
	void onUploadComplete();
}
