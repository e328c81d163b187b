/*
 * Single network provider that turns an INetRequest into a POST through HttpManager and reports
 * outcomes as JSON to the request's response. sendRequest checks connectivity, builds the body,
 * picks a priority and content type, and stores the request as the HTTP wrapper's data. The
 * handler reads the request back when the reply comes and calls whatever response it then holds.
 * No network gives code -98. A null or unparsable reply, an HTTP failure or an exception while
 * sending gives code -99 with a localized message.
 */
package com.meltavex.mimi.android.net.http;

import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonParser;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetProvider;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.net.INetUploadProgressResponse;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.meltavex.newnet.BinaryHttpResponseHandler;
import com.meltavex.newnet.HttpManager;
import com.meltavex.newnet.HttpRequestWrapper$HttpPriority;

import java.io.UnsupportedEncodingException;

public class HttpProviderWrapper implements INetProvider {
	/**
	 * The instance is created when the class loads, so the keep-alive setting is applied once
	 * before any request.
	 */
	private static HttpProviderWrapper instance = new HttpProviderWrapper();

	public static HttpProviderWrapper getInstance() {
		return instance;
	}

	public static void stop() {
		HttpManager.cancelAll(true);
	}

	/**
	 * Null data returns null; the UTF-8 decode exception is printed and also yields null.
	 */
	protected static JsonValue parseJson(byte[] data) {
		JsonValue result = null;
		if (data != null) {
			try {
				result = JsonParser.parse(new String(data, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	

	private HttpProviderWrapper() {
		// This sets a process-wide system property, not one scoped to this class's requests.
		System.setProperty("http.keepAlive", "true");
	}

	/**
	 * fg 1 makes the priority Foreground whatever the request type.
	 */
	public final void addRequest2(INetRequest request) {
		sendRequest(request, 1, false);
	}

	/**
	 * The detail is added only in debug builds and only when the message is non-empty: "Failed"
	 * with "timeout" becomes "Failed, detail: timeout".
	 */
	static String appendErrorDetail(String msg, Throwable error) {
		String result = msg;
		if (error != null && AppInfo.isDebug()) {
			String detail = error.getMessage();
			if (!TextUtils.isEmpty(detail)) {
				result = msg + ", detail: " + detail;
			}
		}
		return result;
	}
	private void sendRequest(final INetRequest request, final int fg, final boolean useOldHttp) {
		if (request == null) {
			return;
		}
		final String url = request.getUrl();
		int type = request.getType();
		INetResponse response = request.getResponse();
		// When offline, the -98 error reaches the response at once on the calling thread and
		// nothing is sent.
		if (!AppMethods.isNetworkAvailable()) {
			// callback error message
			if (response != null) {
				JsonObject error = new JsonObject();
				error.put(ServiceError.codeKey, -98L);
				String msg = AppInfo.getContext().getResources().getString(R.string.ToastUtil_635);
				error.put(ServiceError.msgKey, msg);
				response.onResponse(request,error);
			}
			return;
		}
		byte[] body = null;
		try {
			// create http request
			body = request.getBody();
			INetUploadProgressResponse listener;
			// The entity is built even without a listener. Any exception while building or sending
			// falls to the catch below.
			HttpProviderWrapper$ProgressByteArrayEntity entity = new HttpProviderWrapper$ProgressByteArrayEntity(this, body);
			if (response instanceof INetUploadProgressResponse) {
				listener = (INetUploadProgressResponse) response;
				entity.setProgressListener(listener);
			}
			com.meltavex.newnet.HttpRequestWrapper wrapper =
			HttpManager.post2(url,new BinaryHttpResponseHandler(){

				@Override final public void onSuccess(Object content) {
					byte[] data = (byte[]) content;
					try{
						if (data == null) {
							//callback error message
							onFailure2(new Throwable("http return content is null"),data);
							return;
						}
						String logMessage = "Request.onSuccess(), url:"+url;
						// The request comes from the wrapper's data, set by withData below, so its
						// response is looked up only when the reply arrives.
						INetRequest request = (INetRequest)getRequestWrapper().getData();
						try {
							String response = new String(data,"UTF-8");
							response = response.replace("\\r", "");
							logMessage = "url: "+url+", content: "+response;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						//通过二进制和new string获得string后对\r处理掉

						JsonValue jsonObject = HttpProviderWrapper.parseJson(data);
						// An unparsable body becomes a -99 error object passed to the same
						// callback.
						if (jsonObject == null) {
							// callback error message
							jsonObject = new JsonObject();
							((JsonObject)jsonObject).put(ServiceError.codeKey, -99L);
							String msg = AppInfo.getContext().getResources().getString(R.string.ToastUtil_629);
							((JsonObject)jsonObject).put(ServiceError.msgKey, msg);
						}
						if (request != null && request.getResponse() != null) {
							request.getResponse().onResponse(request,jsonObject);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				@Override final public void onFailure(Throwable error, Object content) {
					onFailure2(error,(byte[]) content);
				}
				private void onFailure2 (Throwable e,byte[] content) {
					AppMethods.log("Request.onFailure()" +", url:"+url+", error:"+e);
					// The base handler's failure handling runs before the -99 error is built and
					// delivered.
					super.onFailure(e, content);
					try{
						// callback error message
						JsonObject error = new JsonObject();
						error.put(ServiceError.codeKey, -99L);
						String msg = AppInfo.getContext().getResources().getString(R.string.ToastUtil_629);
						msg = appendErrorDetail(msg, e);
						error.put(ServiceError.msgKey, msg);
						INetRequest request = (INetRequest)getRequestWrapper().getData();
						if (request != null && request.getResponse() != null) {
							request.getResponse().onResponse(request,error);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}).addHeader("Accept", "*/*")
					.addHeader("Connection", "keep-alive")
					.withEntity(entity)
			        .withRetryable(request.isCompressed());

			HttpRequestWrapper$HttpPriority priority = null;
			// fg 1 forces Foreground. Otherwise type 0 is Normal, types 1 and 2 are Background,
			// and any other type is Normal.
			if (fg == 1) {
				priority = HttpRequestWrapper$HttpPriority.Foreground;
			} else {
				switch (type) {
					case 0:
						priority = HttpRequestWrapper$HttpPriority.Normal;
						break;
					case 1:
						priority = HttpRequestWrapper$HttpPriority.Background;
						break;
					case 2:
						priority = HttpRequestWrapper$HttpPriority.Background;
						break;
					default:
						priority = HttpRequestWrapper$HttpPriority.Normal;
						break;
				}
			}

			// Attaching the request as data lets both callbacks find it and its response again.
			wrapper = wrapper.withPriority(priority).withData(request);
			request.setHttpRequest(wrapper);
			// Type 2 bodies are the raw data bytes, sent as multipart with a fixed boundary; every
			// other type is form-encoded.
			if (type == 2) {
				wrapper.addHeader("Content-Type", "multipart/form-data; charset=UTF-8; boundary=FlPm4LpSXsE");
			} else {
				wrapper.addHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			}
			wrapper.send(false);
		} catch (Exception e) {
			AppMethods.log("addRequest " + "  http call failed    "
					+ e.getMessage());
			e.printStackTrace();
			// callback error message
			if (response != null) {
				JsonObject error = new JsonObject();
				error.put(ServiceError.codeKey, -99L);
				String msg = AppInfo.getContext().getResources().getString(R.string.ToastUtil_629);
				msg = appendErrorDetail(msg, e);
				error.put(ServiceError.msgKey, msg);
				response.onResponse(request,error);
			}
		}
	}

}
