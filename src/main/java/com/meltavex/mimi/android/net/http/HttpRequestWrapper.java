/*
 * Request object that holds the URL, JSON params, type, response and data for HttpProviderWrapper,
 * and builds the POST body from the params. For type 2 the body is the raw bytes of the "data"
 * param. Otherwise it is URL-encoded key=value pairs joined by '&', followed by a sig over the
 * same pairs when a secret key is set. cancel() only drops the response, which stops the reply
 * from being delivered.
 */
package com.meltavex.mimi.android.net.http;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class HttpRequestWrapper implements INetRequest {
	private JsonObject params = null;
	private String url = null;
	private INetResponse response = null;
	private int type = 0; //请求类型
	private Object data;
	/**
	 * The key is read once at construction, with null turned into "". A later key change needs
	 * setSecretKey.
	 */
	private String secretKey = UserInfo.getInstance().getSecretKey() == null ? ""
			: UserInfo.getInstance().getSecretKey();
	@Override
	public final INetResponse getResponse() {
		return this.response;
	}

	@Override
	public final void setResponse(INetResponse response) {
		this.response = response;
	}

	@Override
	public final void setHttpRequest(com.meltavex.newnet.HttpRequestWrapper httpRequest) {

	}

	@Override
	public final JsonObject getParams() {
		return this.params;
	}

	public final void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * Returns true only when the "gz" param is exactly "compression"; the provider uses this as
	 * the retry flag.
	 */
	public final boolean isCompressed() {
		boolean res = false;
		if (params != null) {
			String value = params.getString("gz");
			if (value != null && value.equals("compression")) {
				res = true;
			}
		}
		return res;
	}

	@Override
	public final Object getData() {
		return this.data;
	}

	@Override
	public final byte[] getBody() {
		// Null params give a null body.
		byte[] data = null;
		if (params != null) {
			if (2 == type) {
				data = params.getBytes("data");
			} else {
				try {
					Vector<String> paramToSingVect = null;
					String paramString = null;
					StringBuilder paramsStringBuilder = new StringBuilder();
					String tmpKey = null;
					String tmpValue = null;
					if (params == null) {
						paramString = "";
					} else {
						// The key order from getKeys sets both the body order and the signing
						// order.
						String[] paramsKeys = params.getKeys();
						if (paramsKeys == null || paramsKeys.length == 0) {
							paramString = "";
						} else {
							paramToSingVect = new Vector<String>();
							for (String key : paramsKeys) {
								tmpKey = key;
								tmpValue = params.getValue(tmpKey).toString();
								// Each pair ends with '&', so {uid: 5, name: "a b"} becomes
								// "uid=5&name=a+b&". With a key set, sig=… follows; otherwise the
								// trailing '&' stays.
								paramsStringBuilder.append(tmpKey).append('=')
										.append(URLEncoder.encode(tmpValue))
										.append('&');
								// The signature uses the unencoded value cut to its first 50
								// characters, not the encoded value that is sent.
								if (tmpValue.length() > 50) {
									tmpValue = tmpValue.substring(0, 50);
								}
								paramToSingVect.add(tmpKey + "=" + tmpValue);
							}

							String[] paramToSing = new String[paramToSingVect
									.size()];
							paramToSingVect.copyInto(paramToSing);
							Log.d("wht", "getParamsString" + secretKey.length());
							if (secretKey.length() != 0) {
								// 签名字符串
								Log.d("wht", "sig值是"+ServiceProvider.buildSignature(paramToSing,
										secretKey));
								paramsStringBuilder.append("sig=").append(
										ServiceProvider.buildSignature(
												paramToSing, secretKey));
							}
							paramString = paramsStringBuilder.toString();
						}
					}
					data = paramString.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	@Override
	public final void setData(Object data) {
		this.data = data;
	}

	@Override
	public final int getType() {
		return this.type;
	}

	@Override
	public final String getUrl() {
		return this.url;
	}

	@Override
	public final void setParams(JsonObject params) {
		this.params = params;
	}

	@Override
	public final void setType(int type) {
		this.type = type;
	}

	@Override
	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The provider reads the response back from this request when the reply comes, so without one
	 * the reply is dropped.
	 */
	@Override
	public final void cancel(boolean mayInterruptIfRunning) {
		// The flag is ignored, and nothing but the response is cleared.
		this.response = null;
	}

	@Override
	public final void setCancel(boolean cancel) {
		// Passing false does nothing and does not restore a response.
		if (cancel) {
			cancel(true);
		}
	}

	@Override
	public String toString() {
		Vector<String> paramToSingVect = null;
		String paramString = null;
		StringBuilder paramsStringBuilder = new StringBuilder();
		String tmpKey = null;
		String tmpValue = null;
		if (params == null) {
			paramString = "";
		} else {
			String[] paramsKeys = params.getKeys();
			if (paramsKeys == null || paramsKeys.length == 0) {
				paramString = "";
			} else {
				paramToSingVect = new Vector<String>();
				for (String key : paramsKeys) {
					tmpKey = key;
					tmpValue = params.getValue(tmpKey).toString();
					paramsStringBuilder.append(tmpKey).append('=')
							.append(tmpValue).append('&');
					if (tmpValue.length() > 50) {
						tmpValue = tmpValue.substring(0, 50);
					}
					paramToSingVect.add(tmpKey + "=" + tmpValue);
				}
				String[] paramToSing = new String[paramToSingVect.size()];
				paramToSingVect.copyInto(paramToSing);
				if (secretKey.length() != 0) {
					paramsStringBuilder.append("sig=").append(
							ServiceProvider.buildSignature(paramToSing,
									secretKey));
				}
				paramString = paramsStringBuilder.toString();
			}
		}
		return paramString;
	}

}
