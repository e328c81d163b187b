/*
 * Download-progress response type that adds nothing to INetResponse's single callback.
 */
package com.meltavex.mimi.android.net;

public interface INetDownloadProgressResponse extends INetResponse {
}
