/*
 * Callbacks for a file download's lifecycle: a start, repeated progress with a percentage and byte
 * count, and then either a finish or an error.
 */
package com.meltavex.mimi.android.download;

public interface OnFileDownloadListener {
	void onDownloadStart(DownloadBaseInfo v);
	
    void onDownloadProgress(DownloadBaseInfo info, int percent, int byteCount);
    
    void onDownloadFinish(DownloadBaseInfo info, String v);
    
    void onDownloadError(DownloadBaseInfo info);
}
