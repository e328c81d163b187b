// Stand-in for the Weibo SDK's WeiboParameters: the parameters of one API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, Object> {
}
