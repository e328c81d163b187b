// Stand-in for the Weibo SDK's WeiboMultiMessage, with the obfuscated field names the app sets.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject Cv;
	public ImageObject Cw;
}
