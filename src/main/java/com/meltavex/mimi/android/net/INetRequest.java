package com.meltavex.mimi.android.net;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.newnet.HttpRequestWrapper;

/**
 * 
 * 网络请求接口
 */
public interface INetRequest {
	/**
	 * 获取网络请求返回接口
	 * 
	 * @return
	 */
	INetResponse getResponse();

	/**
	 * 设置网络请求返回接口
	 * 
	 * @param response
	 */
	void setResponse(INetResponse response);

	/**
	 * 设置http
	 * 
	 * @param httpRequest
	 */
	void setHttpRequest(HttpRequestWrapper httpRequest);

	/**
	 * 获取json参数
	 * 
	 * @return
	 */
	JsonObject getParams();

	/**
	 * 设置json参数
	 * 
	 * @param params
	 */
	void setParams(JsonObject params);

	/**
	 * 设置签名用的密钥
	 * 
	 * @param secretKey
	 */
	void setSecretKey(String secretKey);

	/**
	 * 判断请求参数是否要求压缩
	 * 
	 * @return
	 */
	public boolean isCompressed();

	/**
	 * HttpProviderWrapper stores the request itself as transport data and reads it back in
	 * callbacks.
	 */
	Object getData();

	void setData(Object data);

	byte[] getBody();

	/**
	 * In HttpProviderWrapper, type 2 selects a multipart body and content type. Types 1 and 2 get
	 * background priority.
	 */
	int getType();

	void setType(int type);

	String getUrl();

	void setUrl(String url);

	/**
	 * 取消请求: its reply reaches no response any more. setCancel(true) is the same.
	 */
	void cancel(boolean mayInterruptIfRunning);

	void setCancel(boolean cancel);
}
