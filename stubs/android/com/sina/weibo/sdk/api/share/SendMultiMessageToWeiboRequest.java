// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: transaction (Cz) and message (CD).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String Cz;
	public WeiboMultiMessage CD;
}
