package com.meltavex.mimi.android.friends;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博接口：发布微博
 */
public class StatusesAPI extends AbsOpenAPI {
	private static final String URL_UPLOAD = "https://api.weibo.com/2/statuses/upload.json";

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * 发布一条带图片的微博；lat/lon 可为空
	 */
	public void uploadStatus(String text, Bitmap image, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("status", text);
		params.put("pic", image);
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lon)) {
			params.put("long", lon);
		}
		executeRequest(URL_UPLOAD, params, "POST", listener);
	}
}
