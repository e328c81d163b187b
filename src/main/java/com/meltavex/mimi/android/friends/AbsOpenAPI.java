/*
 * Base for API wrappers that share one OAuth2 token: subclasses call executeRequest, which checks
 * its inputs, adds the value from accessToken.do_() to the parameters under "access_token" and
 * passes the request and listener to AsyncWeiboRunner.a.
 */
package com.meltavex.mimi.android.friends;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * OAuth2.0 Public API 抽象，提供调用请求的功能
 */
public abstract class AbsOpenAPI {
	private static final String TAG=AbsOpenAPI.class.getName();
	
	private Oauth2AccessToken accessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken){
		this.accessToken=accessToken;
	}
	
	/**
	 * 统一请求接口
	 * @param url 请求url
	 * @param params 请求参数
	 * @param httpMethod 请求方式
	 * @param listener 请求回调
	 */
	protected final void executeRequest(String url, WeiboParameters params, String httpMethod, RequestListener listener){
		
		// If any input is missing, the call only logs and returns, so the listener is never called
		// and the caller gets no error callback.
		if(accessToken==null ||
				TextUtils.isEmpty(url) ||
				params==null ||
				TextUtils.isEmpty(httpMethod) ||
				listener==null){
			
			LogUtil.p(TAG, "Argument error!");
			return;
		}
		// The value is put into the caller's own params object, so that instance still holds the
		// token after the call.
		params.put("access_token", accessToken.do_());
		AsyncWeiboRunner.a(url, params, httpMethod, listener);
	}

}
