/*
 * Serializable holder for a download's source URL, display name and target path, each starting
 * empty rather than null.
 */
package com.meltavex.mimi.android.download;

import java.io.Serializable;

public class DownloadBaseInfo implements Serializable {
	public String url = "";
	public String name = "";
	public String path = "";
}
