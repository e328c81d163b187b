/*
 * Builds and queues every HTTP call the client makes to its API server. Most public methods start
 * from newRequestParams, which takes the device and app fields from buildClientInfo and adds the
 * stored session key. They then add their own fields, wrap the result in an HttpRequestWrapper
 * aimed at baseUrl plus a path, and hand it to HttpProviderWrapper.addRequest2; replies arrive
 * later through the given INetResponse. Uploads with binary data build a multipart body instead:
 * getAuthPair picks the identity field, and buildMultipartForm (or its voice variant) signs the
 * text fields through buildSignature. init must run before any call, because it loads apiKey and
 * appId and may replace baseUrl.
 */
package com.meltavex.mimi.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.app.AppConfig;
import com.meltavex.mimi.android.friends.ShareUtil;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.login.LoginStatusListener;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.net.http.HttpProviderWrapper;
import com.meltavex.mimi.android.net.http.HttpRequestWrapper;
import com.meltavex.mimi.android.utils.DateFormat;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;
import com.meltavex.mobile.android.utils.Md5;

import java.io.ByteArrayOutputStream;

public class ServiceProvider {
	/**
	 * Prefix of every request URL. It is public and mutable, and in debug mode init replaces it
	 * with the value stored under "ip" in the "set_ip" preferences.
	 */
	public static String baseUrl = "http://api.service.example";
	/**
	 * Empty until init loads it from the default_app_id string resource; nothing in this class
	 * reads it afterwards.
	 */
	public static String appId = "";
	/**
	 * Empty until init loads it from resources. It is sent as "api_key" by buildClientInfo and in
	 * every multipart form, so requests made before init carry an empty key.
	 */
	private static String apiKey = "";

	/**
	 * 热门(最新)Feed
	 */
	public static INetRequest getHotFeeds(long lastInboxId, boolean isMore,
			int fromId, INetResponse response) {
		// Passing true adds the "gz" field, as every list-style read here does; writes pass false.
		JsonObject jsonRequest = newRequestParams(true);

		jsonRequest.put("current_inbox_id", lastInboxId);
		// The boolean becomes 1 or 0 because the server expects a number. True pages toward older
		// entries from current_inbox_id.
		jsonRequest.put("isforward", isMore ? 1L : 0L); // 加载新Feed，isMore为false
		jsonRequest.put("count", 20L);
		INetRequest iRequest = new HttpRequestWrapper();

		iRequest.setUrl(baseUrl + "/feed/hot");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		// A user without a personal secret key, for example before login, still gets a signed
		// request: the default key is set instead. Otherwise no key is chosen here and the
		// wrapper's own handling applies.
		if (TextUtils.isEmpty(UserInfo.getInstance().getSecretKey())) {
			iRequest.setSecretKey(UserInfo.getInstance()
					.getDefaultSecretKey());
		}
		// The isMore flag is attached to the request object, which is also returned, so the code
		// that receives the reply can tell a page request from a refresh.
		iRequest.setData(isMore);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
		return iRequest;

	}

	/**
	 * Produces the "sig" value for multipart uploads. It sorts the "key=value" strings in place
	 * with a bubble sort by String.compareTo (UTF-16 code-unit order) and joins them with no
	 * separator. It then appends secretKey and returns Md5.md5String of the whole string. For
	 * example, {"v=1","api_key=k"} becomes "api_key=kv=1" followed by the key. The caller's array
	 * is left reordered. A null secretKey is appended as the text "null", and a null element makes
	 * compareTo throw.
	 */
	public static String buildSignature(String[] fields, String secretKey) {
		int i, j;
		// Each outer pass moves the smallest remaining string down to position i, so after
		// fields.length passes the array is fully ascending.
		for (i = 0; i < fields.length; ++i)
			for (j = fields.length - 1; j > i; --j)
				if ((fields[j].compareTo(fields[j - 1])) < 0) {
					String temp = fields[j];
					fields[j] = fields[j - 1];
					fields[j - 1] = temp;
				}
		StringBuffer concatString_buf = new StringBuffer();
		for (int idx = 0; idx < fields.length; ++idx)
			concatString_buf.append(fields[idx]);
		String concatString = concatString_buf.append(secretKey).toString();
		return Md5.md5String(concatString);
	}

	public static void getHotTopics(int fromId, INetResponse response) {

		JsonObject jsonRequest = newRequestParams(true);
		// The server is asked for at most 12 topics; fromId is not sent.
		jsonRequest.put("limit", 12L);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/search/getHotTopics");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * 向上更新Feed列表
	 */
	public static void getFeedList(long lastId, int isMore, int fromId,
			INetResponse response) {
		// Paging works as in getHotFeeds, but isMore is passed as the int the caller gives rather
		// than a boolean.
		JsonObject jsonRequest = newRequestParams(true);

		jsonRequest.put("current_inbox_id", lastId);
		jsonRequest.put("isforward", isMore); // 加载新Feed，isMore为false
		jsonRequest.put("count", 20L);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/feed/list");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * 朋友的Feed列表: as getFeedList, under /feed/friends; feedType 0 asks for every type
	 */
	public static void getFriendFeedList(long lastId, int isMore, int feedType,
			INetResponse response) {
		JsonObject jsonRequest = newRequestParams(true);

		jsonRequest.put("current_inbox_id", lastId);
		jsonRequest.put("isforward", isMore);
		jsonRequest.put("count", 20L);
		// This is the only difference from getFeedList apart from the path: the caller's feed type
		// filter.
		jsonRequest.put("feed_type", feedType);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/feed/friends");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 发表评论
	 */
	public static void postComment(long feedId, int type, long toCommentId,
			String content, int privacy, INetResponse response) {

				// No "gz" flag, as for all write calls here; the session key from newRequestParams
				// identifies the author.
				JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("feed_id", feedId);
		jsonRequest.put("comment_type", type);// 1为楼中楼评论
		jsonRequest.put("comment_content", content);
		// One field carries either the comment being replied to or the feed itself, depending on
		// comment_type.
		jsonRequest.put("replyToCommentOrFeedId", toCommentId);
		jsonRequest.put("privacy", privacy);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/comment/post");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 获取评论列表
	 */
	public static void getCommentList(long lastId, long feedId, int isMore,
			INetResponse response) {

				JsonObject jsonRequest = newRequestParams(true);
		jsonRequest.put("current_comment_id", lastId);
		jsonRequest.put("feed_id", feedId);
		jsonRequest.put("count", 0L);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/comment/list");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		// Comments can be read without a personal secret key; the default key is used then, as in
		// getHotFeeds.
		if (TextUtils.isEmpty(UserInfo.getInstance().getSecretKey())) {
			iRequest.setSecretKey(UserInfo.getInstance()
					.getDefaultSecretKey());
		}

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}
	
	
	/**
	 * 删除评论
	 */
	public static void removeComment(long feedId, long commentId,
			INetResponse response) {
		// Only the feed and comment ids are added. Which user deletes is known from the session
		// key already in the params.
		JsonObject jsonRequest = newRequestParams(false);
		
		jsonRequest.put("feed_id", feedId);
		jsonRequest.put("comment_id", commentId);
		
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/comment/remove");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}
	
	/**
	 * 获取经纬度
	 */
	public static void getLonLat(long userId, long reserved, String latlon, INetResponse response) {
		// The numeric latitude and longitude are always sent as 255. The position itself travels
		// as the latlon text, and requestTime is the device clock in milliseconds. userId and
		// reserved are not sent.
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("latitude", 255L);
		jsonRequest.put("longitude", 255L);
		jsonRequest.put("latlon", latlon);
		jsonRequest.put("needDeflect", 1L);
		jsonRequest.put("requestTime", System.currentTimeMillis());

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/lbs/getLonlat");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 获取话题列表: "topics" holds groups, each a "type" and a "list" of topics.
	 */
	public static void getTopics(INetResponse response, int count) {
		JsonObject jsonRequest = newRequestParams(true);
		// count is sent as the int given, with no upper bound applied here.
		jsonRequest.put("count", count);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/topic/list");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 搜索话题, answered as getTopics is.
	 */
	public static INetRequest searchTopics(INetResponse response, String keyword, int begin, int count) {
		JsonObject jsonRequest = newRequestParams(true);
		jsonRequest.put("keyword", keyword);
		jsonRequest.put("begin", begin);
		jsonRequest.put("count", count);
		// Unlike getTopics, the request is returned so the caller can keep a handle on the search
		// in progress.
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/topic/search");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
		return iRequest;
	}

	/**
	 * 获取单个Feed
	 */
	public static void getFeed(long feedId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(true);
		jsonRequest.put("feed_id", feedId);
		
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/feed/get");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		// Same default-key fallback as the other public reads, so a single feed can be fetched
		// before login.
		if (TextUtils.isEmpty(UserInfo.getInstance().getSecretKey())) {
			iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		}
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 获取好友列表
	 */
	public static void getInviteFriendList(INetResponse response, int fromFeedList,
			int curNum) {
		JsonObject jsonRequest = newRequestParams(true);
		// Pages hold up to 1000 friends; curNum selects the page. fromFeedList is not sent.
		jsonRequest.put("page_size", 1000L);
		jsonRequest.put("page_num", curNum);

		INetRequest iRequest = new HttpRequestWrapper();

		iRequest.setUrl(baseUrl + "/invite/getRRFriendList");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 分享截图
	 */
	public static void shareFeedImage(INetResponse response, long feedId,
			byte[] imageData) {
		// This object carries the client info, the session key and, below, the prebuilt form bytes
		// under "data".
		JsonObject object = newRequestParams(false);

		// The identity field is either "uniq_key" with the user token or "client_info" with a JSON
		// copy of the device fields, whichever getAuthPair finds.
		Pair auth = getAuthPair();
		String name = (String) auth.first;
		String pair = (String) auth.second;

		// keys and values are parallel arrays, and "sig" must stay last with an empty value.
		// buildMultipartForm signs every entry except the last one and then writes the signature
		// into that slot.
		String[] keys = new String[] { "api_key", name, "format", "session_key",
				"v", "feed_id", "sig" };
		String[] values = new String[] { apiKey, pair, "json",
				UserInfo.getInstance().getSessionKey(), AppInfo.versionName,
				feedId + "", "" };

		byte[] data = buildMultipartForm(keys, values, imageData);
		object.put("data", data);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/share/anonyShareToRenRen");
		// Type 2 is set on every request here whose params hold a prebuilt multipart body under
		// "data"; plain parameter requests leave the type unset.
		iRequest.setType(2);
		iRequest.setParams(object);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void search(String keyWord, int beginIndex, int fromId,
			INetResponse response) {
		JsonObject jsonRequest = newRequestParams(true);
		jsonRequest.put("keyword", keyWord);
		jsonRequest.put("begin", beginIndex);
		// Results are fetched 50 at a time, starting at beginIndex.
		jsonRequest.put("limit", 50L);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/search/search");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 发送通讯录
	 */
	public static void uploadContacts(String contact, INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);

		// The whole address book travels as one string, in whatever format the caller already
		// built.
		jsonRequest.put("contacts", contact);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/addressbook/post");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 登录到服务器
	 */
	public static void login(String phoneNum, String pwd,
			final LoginStatusListener loginStatusListener, String countryCode) {

		// If hashing or encoding throws, the exception is only printed, and the request still goes
		// out with these empty strings.
		String encryptionPwd = "";
		String encryptionPhone = "";
		try {
			encryptionPwd = Md5.md5String(pwd);

			encryptionPhone = Methods.encodePhoneNumber(phoneNum);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The session key is not useful for login, which creates a new session; the reply is saved
		// through UserInfo.saveLoginInfo.
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("phone", encryptionPhone);
		jsonRequest.put("pwd", encryptionPwd);
		jsonRequest.put("country_code", countryCode);
		jsonRequest.remove("sessionkey");

		// Wraps the login result. Only a reply that passes handleResponseError and has code 0
		// saves the login info, sets the login flag in SettingManager and calls onLoginSuccess.
		// When handleResponseError rejects the reply, onLoginError is called. A reply that passes
		// the check with a nonzero code, or one that is not a JsonObject, triggers neither
		// callback. The listener may be null.
		INetResponse loginResponse = new INetResponse() {

			@Override
			public void onResponse(INetRequest connection, JsonValue response) {

				if (response instanceof JsonObject) {

					JsonObject jsonResponse = (JsonObject) response;

					if (ServiceError.handleResponseError(jsonResponse, true)) {
						if (jsonResponse.getLong("code") == 0) {
							UserInfo userInfo = UserInfo.getInstance();
							userInfo.saveLoginInfo(AppInfo.getContext(),
									jsonResponse);
							SettingManager.getInstance().setLogin(true);
							if (loginStatusListener != null) {
								loginStatusListener.onLoginSuccess();
							}
						}
					} else {
						if (loginStatusListener != null) {
							loginStatusListener.onLoginError();
						}
					}
				}
			}
		};

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/login");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(loginResponse);
		// Always uses the default key, because a user logging in has no personal key yet.
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 注册到服务器
	 */
	public static void register(String phoneNum, String pwd,
			INetResponse response) {

		String encryptionPwd = "";
		String encryptionPhone = "";
		try {
			encryptionPwd = Md5.md5String(pwd);
			encryptionPhone = Methods.encodePhoneNumber(phoneNum);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("phone", encryptionPhone);
		// The device id from AppInfo is sent as "IMEI" so the account is tied to this device.
		jsonRequest.put("IMEI", AppInfo.deviceId);
		jsonRequest.put("pwd", encryptionPwd);
		// Registration must not carry a session from an earlier account, so the session key added
		// by newRequestParams is dropped.
		jsonRequest.remove("session_key");

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/register");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		// Queued the same way as login, but the caller's own response handles the result; nothing
		// is saved here.
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void shareFeedToInvite(String feedContent,
			String invitedPhone, INetResponse response, long feedId) {
		JsonObject jsonRequest = newRequestParams(false);

		// Sends the feed text and one target phone number. shareBySms uses the same path with
		// several numbers and a sender name.
		jsonRequest.put("feed_content", feedContent);
		jsonRequest.put("invited_phone", invitedPhone);
		jsonRequest.put("feed_id", feedId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/invite/feedshare");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 重置密码
	 */
	public static void resetPassword(String phoneNum, String pwd,
			String verifyCode, INetResponse response) {

		String encryptionPwd = "";
		String encryptionPhone = "";
		try {
			// The phone number is sent twice below: as typed under "phone" and in encoded form
			// under "encryption_phone".
			encryptionPhone = Methods.encodePhoneNumber(phoneNum);
			encryptionPwd = Md5.md5String(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObject jsonRequest = newRequestParams(false);

		jsonRequest.put("phone", phoneNum);
		jsonRequest.put("encryption_phone", encryptionPhone);
		jsonRequest.put("pwd", encryptionPwd);
		jsonRequest.put("verify_code", verifyCode);
		jsonRequest.remove("sessionkey");

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/resetPassword");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		// Reset happens without a login, so the default secret key is used.
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	public static void likeComment(boolean isAdd, long feedId, long commentId, INetResponse response) {
		// Alias kept for callers; all work is done in setCommentLike.
		setCommentLike(isAdd, feedId, commentId, response);
	}

	public static void likeFeed(boolean isAdd, long feedId, INetResponse response) {
		setFeedLike(isAdd, feedId, response);
	}

	public static void deleteComment(long feedId, long commentId, INetResponse response) {
		removeComment(feedId, commentId, response);
	}

	public static void setCommentLike(boolean isAdd, long feedId,
			long commentId, INetResponse response) {
		// One method serves both directions: isAdd picks the add or remove endpoint, and the body
		// is the same either way.
		String path = isAdd ? "/comment/like/add" : "/comment/like/remove";

		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("feed_id", feedId);
		jsonRequest.put("comment_id", commentId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + path);
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 进行点赞
	 */
	public static void setFeedLike(boolean isAdd, long feed_id,
			INetResponse response) {
		// Same add/remove choice as setCommentLike, for a whole feed.
		String path = isAdd ? "/feed/like/add" : "/feed/like/remove";

		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("feed_id", feed_id);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + path);
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/*
	 * 发布新的Feed
	 */
	public static void postFeed(byte[] backImgUserData, int backImgSystem,
			String content, float latitude, float longitude, int feedType,
			int tempId, byte[] voiceData, int voiceLength,
			INetResponse response) {

		// 不存在图片和语音
		if (backImgUserData == null && voiceData == null) {
			// Text-only posts go as plain parameters. Any image or voice data switches to the
			// multipart branch below.
			JsonObject jsonRequest = newRequestParams(true);

			jsonRequest.put("back_img_system", backImgSystem);
			jsonRequest.put("content", content);
			jsonRequest.put("latitude", latitude);
			jsonRequest.put("longitude", longitude);
			jsonRequest.put("feed_type", feedType);
			// tempId is sent back by the server, so the client can match the reply to the local
			// draft it came from.
			jsonRequest.put("temp_id", tempId);
			INetRequest iRequest = new HttpRequestWrapper();
			iRequest.setUrl(baseUrl + "/feed/post");
			iRequest.setParams(jsonRequest);
			iRequest.setResponse(response);
			HttpProviderWrapper.getInstance().addRequest2(iRequest);
		} else {
			// Unlike shareFeedImage, this object holds only "data"; the client and session fields
			// travel inside the form itself.
			JsonObject object = new JsonObject();

			Pair auth = getAuthPair();
			String name = (String) auth.first;
			String pair = (String) auth.second;

			// call_id is the current time in milliseconds. Number fields are turned into text with
			// "" + value, so a float latitude such as 39.9 is sent as "39.9". A null content
			// becomes the text "null" in both the form and the signature.
			String[] keys = new String[] { "api_key", "call_id",
					"back_img_system", "content", "voice_length", name,
					"latitude", "format", "longitude", "feed_type",
					"session_key", "v", "temp_id", "sig" };
			String[] values = new String[] { apiKey,
					System.currentTimeMillis() + "", backImgSystem + "",
					content, voiceLength + "", pair, latitude + "", "json",
					longitude + "", feedType + "",
					UserInfo.getInstance().getSessionKey(),
					AppInfo.versionName, tempId + "", "" };

			// The image and voice parts are each added only when their array is non-null, so a
			// voice-only post sends no image part.
			byte[] data = buildMultipartFormWithVoice(keys, values, backImgUserData, voiceData);
			object.put("data", data);

			INetRequest iRequest = new HttpRequestWrapper();
			iRequest.setUrl(baseUrl + "/feed/post");
			iRequest.setType(2);
			iRequest.setParams(object);
			iRequest.setResponse(response);
			HttpProviderWrapper.getInstance().addRequest2(iRequest);
		}

	}

	/**
	 * Returns the multipart body: one text part per key, then an optional JPEG part named
	 * img_data, then the closing boundary. On any exception the stack trace is printed and null is
	 * returned, and that null is what the caller stores as "data".
	 */
	private static byte[] buildMultipartForm(String[] keys, String[] values,
			byte[] stream) {
		String BOUNDARY = "FlPm4LpSXsE";
		byte[] data = null;

		try {

			// The signature covers every field except the last ("sig"), as "key=value".
			String[] paramSig = new String[keys.length - 1];
			for (int i = 0; i < paramSig.length; i++) {
				// Only the first 50 characters of a long value are signed, but the full value
				// still goes in the form. An 80-character content is signed as "content=" plus its
				// first 50 characters.
				if (values[i] != null && values[i].length() > 50) {
					paramSig[i] = keys[i] + "=" + values[i].substring(0, 50);
				} else {
					paramSig[i] = keys[i] + "=" + values[i];
				}

			}
			// Writing the signature into the caller's values array before the form is built puts
			// it in the "sig" part. It also means the caller's array is changed.
			values[values.length - 1] = buildSignature(paramSig, UserInfo
					.getInstance().getSecretKey());

			StringBuffer paramSb = new StringBuffer();
			// Each field becomes "--boundary", a form-data header naming the key, a blank line,
			// the value and CRLF. Values are not escaped, so a value containing the boundary line
			// would split the part.
			for (int idx = 0; idx < keys.length; ++idx) {
				paramSb.append("--")
						.append(BOUNDARY)
						.append("\r\n")
						.append("Content-Disposition: form-data; name=\""
								+ keys[idx] + "\"\r\n\r\n")
						.append(values[idx]).append("\r\n");
			}

			ByteArrayOutputStream postDatum = new ByteArrayOutputStream();
			postDatum.write(paramSb.toString().getBytes("UTF-8"));

			// The file name is a timestamp from DateFormat with ".jpg"; the bytes are written
			// unchanged after the part header.
			if (stream != null) {
				StringBuffer imagetopicSb = new StringBuffer();
				imagetopicSb
						.append("--")
						.append(BOUNDARY)
						.append("\r\n")
						.append("Content-Disposition: form-data;name=\"img_data\";filename=\""
								+ DateFormat.getTimestamp() + ".jpg\"\r\n")
						.append("Content-Type: image/jpg\r\n\r\n");
				byte[] imagetopicByte = imagetopicSb.toString()
						.getBytes("UTF-8");
				byte[] endByte = "\r\n".getBytes("UTF-8");

				postDatum.write(imagetopicByte);
				postDatum.write(stream);
				postDatum.write(endByte);
			}

			// The closing boundary ends with "--", which marks the end of the multipart body.
			postDatum.write((new StringBuilder().append("--")
					.append(BOUNDARY).append("--\r\n")).toString().getBytes(
					"UTF-8"));

			data = postDatum.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Same layout and signing as buildMultipartForm, but with two optional file parts,
	 * back_img_user and then content_voice, each skipped when its array is null. Failure likewise
	 * returns null after printing the trace.
	 */
	private static byte[] buildMultipartFormWithVoice(String[] keys, String[] values,
			byte[] streamForImage, byte[] streamForVoice) {
		String BOUNDARY = "FlPm4LpSXsE";
		byte[] data = null;

		try {

			String[] paramSig = new String[keys.length - 1];
			for (int i = 0; i < paramSig.length; i++) {

				if (values[i] != null && values[i].length() > 50) {
					paramSig[i] = keys[i] + "=" + values[i].substring(0, 50);
				} else {
					paramSig[i] = keys[i] + "=" + values[i];
				}

			}

			// As in buildMultipartForm, the last slot of the caller's values array receives the
			// signature.
			values[values.length - 1] = buildSignature(paramSig, UserInfo
					.getInstance().getSecretKey());

			StringBuffer paramSb = new StringBuffer();
			for (int idx = 0; idx < keys.length; ++idx) {
				paramSb.append("--")
						.append(BOUNDARY)
						.append("\r\n")
						.append("Content-Disposition: form-data; name=\""
								+ keys[idx] + "\"\r\n\r\n")
						.append(values[idx]).append("\r\n");
			}

			ByteArrayOutputStream postDatum = new ByteArrayOutputStream();
			postDatum.write(paramSb.toString().getBytes("UTF-8"));

			if (streamForImage != null) {
				StringBuffer imagetopicSb = new StringBuffer();
				imagetopicSb
						.append("--")
						.append(BOUNDARY)
						.append("\r\n")
						.append("Content-Disposition: form-data;name=\"back_img_user\";filename=\""
								+ DateFormat.getTimestamp() + ".jpg\"\r\n")
						.append("Content-Type: image/jpg\r\n\r\n");
				byte[] imagetopicByte = imagetopicSb.toString()
						.getBytes("UTF-8");
				byte[] endByte = "\r\n".getBytes("UTF-8");

				postDatum.write(imagetopicByte);
				postDatum.write(streamForImage);
				postDatum.write(endByte);
			}
			
			// The voice part follows the image part. Its file name is a timestamp with ".mp3".
			if (streamForVoice != null) {
				StringBuffer topicSb = new StringBuffer();
				topicSb
						.append("--")
						.append(BOUNDARY)
						.append("\r\n")
						.append("Content-Disposition: form-data;name=\"content_voice\";filename=\""
								+ DateFormat.getTimestamp() + ".mp3\"\r\n")
						.append("Content-Type: image/jpg\r\n\r\n");
				byte[] imagetopicByte = topicSb.toString()
						.getBytes("UTF-8");
				byte[] endByte = "\r\n".getBytes("UTF-8");

				postDatum.write(imagetopicByte);
				postDatum.write(streamForVoice);
				postDatum.write(endByte);
			}

			postDatum.write((new StringBuilder().append("--")
					.append(BOUNDARY).append("--\r\n")).toString().getBytes(
					"UTF-8"));

			data = postDatum.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 邀请好友
	 */
	public static void inviteFriend(int toId, INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);
		// toId is sent as an int, unlike the long feed and comment ids used elsewhere.
		jsonRequest.put("toId", toId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/invite/inviteRRFriend");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 举报评论
	 */
	public static void reportComment(long feedId, long commentId,
			INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("feed_id", feedId);
		// Both ids are needed: the comment is looked up within its feed, as in removeComment.
		jsonRequest.put("comment_id", commentId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/report/comment");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 删除Feed
	 */
	public static void removeFeed(long feedId, INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);
		// The body is the feed id plus the client fields and session key from newRequestParams.
		jsonRequest.put("feed_id", feedId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/feed/remove");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 获取更新信息
	 */
	public static void checkUpdate(INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/system/checkupdate");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		// Update checks may run before login, so the default secret key is always used.
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 获取验证码
	 */
	public static void getVerifyCode(String phoneNum, INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);

		// The session key is removed before the phone is added, because a code request concerns a
		// phone, not the current session.
		jsonRequest.remove("session_key");
		jsonRequest.put("phone", phoneNum);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/getVerifyCode");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 绑定社交账号
	 */
	public static void bindSocialAccount(String openId, String accountId,
			INetResponse resposne) {
		JsonObject jsonRequest = newRequestParams(false);

		// The openId argument goes under "token" and accountId under "renren_id".
		jsonRequest.put("token", openId);
		jsonRequest.put("renren_id", accountId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/bindingRR");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(resposne);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 举报Feed
	 */
	public static void accuseFeed(long feed_id, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);

		// Same body as removeFeed; only the endpoint differs.
		jsonRequest.put("feed_id", feed_id);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/accuse");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void getHotRedirect(final INetResponse response) {
		JsonObject jsonRequest = newRequestParams(true);
		// The request time in milliseconds is sent along with the usual client fields.
		jsonRequest.put("request_time", System.currentTimeMillis());

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/redirect/hot");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	public static void uploadLBS(String address, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		// Same fixed 255 coordinates and latlon text as getLonLat, sent to the upload endpoint.
		jsonRequest.put("latitude", 255L);
		jsonRequest.put("longitude", 255L);
		jsonRequest.put("latlon", address);
		jsonRequest.put("needDeflect", 1L);
		jsonRequest.put("requestTime", System.currentTimeMillis());

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/lbs/uploadLBS");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * 绑定微博账号，需要提供 openID 和 微博id
	 */
	public static void bindWeibo(String openId, String wid) {
		JsonObject jsonRequest = newRequestParams(false);

		jsonRequest.put("token", openId);
		jsonRequest.put("wid", wid);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/weibo/token");
		iRequest.setParams(jsonRequest);
		// No response object is set, so the reply is ignored and the caller gets no result.
		iRequest.setResponse((INetResponse) null);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * 绑定人人账号
	 */
	public static void bindRenren(String token, String renrenId, INetResponse response) {
		// Alias of bindSocialAccount with the same argument order.
		bindSocialAccount(token, renrenId, response);
	}

	/**
	 * 解绑人人账号
	 */
	public static void unbindRenren(INetResponse response) {
		unbind("/unbindingRR", response);
	}

	/**
	 * 解绑微博账号
	 */
	public static void unbindWeibo(INetResponse response) {
		unbind("/weibo/unbind", response);
	}

	/**
	 * Unbinding needs no extra fields; the session key in the base params says which account to
	 * change.
	 */
	private static void unbind(String path, INetResponse response) {
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + path);
		iRequest.setParams(newRequestParams(false));
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void inviteAnonymSms(String inviteName, String toPhoneNum,
			INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);

		jsonRequest.put("invited_name", inviteName);
		jsonRequest.put("invited_phone", toPhoneNum);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/invite/anonymSMS");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * Alias of inviteAnonymSms.
	 */
	public static void inviteBySms(String inviteName, String toPhoneNum, INetResponse response) {
		inviteAnonymSms(inviteName, toPhoneNum, response);
	}

	/**
	 * 匿名短信分享动态给多个号码(逗号分隔), 署名 inviteName
	 */
	public static void shareBySms(String feedContent, String invitedPhones, INetResponse response, long feedId,
			String inviteName) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("feed_content", feedContent);
		// invitedPhones may hold several comma-separated numbers in one string; unlike
		// shareFeedToInvite, the sender's name is added.
		jsonRequest.put("invited_phone", invitedPhones);
		jsonRequest.put("feed_id", feedId);
		jsonRequest.put("invited_name", inviteName);
		// The post helper does the same wrapping and queueing as the hand-written blocks above and
		// returns the request, which is ignored here.
		post("/invite/feedshare", jsonRequest, response);
	}

	/**
	 * 匿名聊天邀请函的话题, 最多 count 个
	 */
	public static void getInviteTopics(String invitedName, int count, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("invited_name", invitedName);
		jsonRequest.put("count", count);
		post("/invite/topics", jsonRequest, response);
	}

	/**
	 * 扔纸飞机: 图片和文字; 回复捡到的人数 total_count, female_count, male_count
	 */
	public static void sendPaperPlane(byte[] imageData, String content, INetResponse response) {
		// A null content becomes an empty string, so the form never holds the text "null" for it.
		postImage("/paperplane/send", new String[] { "content", content == null ? "" : content }, imageData, response);
	}

	/**
	 * 得到一部分必要的数据
	 */
	private static JsonObject buildClientInfo() {
		// A new object is built on every call, so callers may add or remove fields without
		// affecting other requests. It holds the api key, app version, device model, OS,
		// distribution id from AppConfig and device id.
		JsonObject client_info = new JsonObject();
		client_info.put("api_key", apiKey);
		client_info.put("v", AppInfo.versionName);
		client_info.put("model", Build.MODEL);
		// The OS is the SDK level and the release name joined by an underscore, for example
		// "19_4.4.4".
		client_info.put("os", Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
		client_info.put("fromid", AppConfig.getFromId());
		client_info.put("device_id", AppInfo.deviceId);
		return client_info;
	}

	/**
	 * 得到身份验证
	 */
	private static Pair getAuthPair() {
		// Logged-in users are identified by their token under "uniq_key". With no token, the
		// client info is sent instead, as a JSON string under "client_info".
		String key = "uniq_key";
		String value = UserInfo.getInstance().getToken();

		if (TextUtils.isEmpty(value)) {
			key = "client_info";
			value = buildClientInfo().toJsonString();
		}

		return new Pair(key, value);
	}

	/*
	 * 清除所有足迹
	 */
	public static void clearTraces() {
		JsonObject jsonRequest = newRequestParams(false);

		// Shows a toast only for a reply that passes handleResponseError and has code 0; errors
		// are left to that handler. A null or non-object reply does nothing.
		INetResponse response = new INetResponse() {
			@Override
			public void onResponse(INetRequest connection, JsonValue response) {
				if (response != null) {
					if (response instanceof JsonObject) {
						JsonObject feedResponse = (JsonObject) response;
						if (ServiceError.handleResponseError(feedResponse,
								true)) {
							if (feedResponse.getLong("code") == 0) {

								AppMethods.showToast("清除成功！", true, true);
							}
						}
					}
				}
			}
		};

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/trace/remove/all");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void getNotifyList(long lastNotifyId, INetResponse reponse) {
		JsonObject jsonRequest = newRequestParams(true);

		// Notifications are paged from the given id; no count is sent, so the page size is the
		// server's choice.
		jsonRequest.put("current_notify_id", lastNotifyId);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/notify/list");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(reponse);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void activeSystem(INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/system/active");
		iRequest.setParams(jsonRequest);
		// Activation may happen before any login, so it is signed with the default key.
		iRequest.setSecretKey(UserInfo.getInstance().getDefaultSecretKey());
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	public static void sendFeedback(String suggest, String contactInfo,
			INetResponse response) {

		JsonObject jsonRequest = newRequestParams(false);

		jsonRequest.put("content", suggest);
		jsonRequest.put("contact", contactInfo);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/feedback");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * 上传崩溃日志
	 */
	public static void uploadCrashLog(String log) {
		JsonObject jsonRequest = newRequestParams(false);

		jsonRequest.put("content", log);

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/system/crashlog");
		iRequest.setParams(jsonRequest);
		// Fire-and-forget: with no response object, a failed upload is not reported back to the
		// caller.
		iRequest.setResponse((INetResponse) null);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	public static void init(Context context) {

		// In debug builds only, a base URL saved under "ip" replaces the default; with nothing
		// saved, the current value is kept.
		if (AppConfig.isDebugMode()) {

			SharedPreferences pref = context.getSharedPreferences("set_ip",
					Context.MODE_PRIVATE);
			baseUrl = pref.getString("ip", baseUrl);
		}

		// Picks the sharing ids in ShareUtil for the test or production environment; the third
		// field is set to the same value in both branches.
		if (AppInfo.isTestEnvironment()) {
			ShareUtil.APP_ID = "YOUR_WECHAT_APP_ID_TEST";
			ShareUtil.weiboAppKey = "YOUR_WEIBO_APP_KEY_TEST";
			ShareUtil.qqAppId = "YOUR_QQ_APP_ID";

		} else {
			ShareUtil.APP_ID = "YOUR_WECHAT_APP_ID";
			ShareUtil.weiboAppKey = "YOUR_WEIBO_APP_KEY";
			ShareUtil.qqAppId = "YOUR_QQ_APP_ID";
		}

		// Both values come from string resources through AppInfo's context, so AppInfo must be set
		// up before init.
		appId = AppInfo.getContext().getString(R.string.default_app_id);
		apiKey = AppInfo.getContext().getString(R.string.default_api_key);
	}

	public static void logout() {

		JsonObject jsonRequest = newRequestParams(false);
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/logout");
		iRequest.setParams(jsonRequest);
		// The reply is ignored; the local login state is not changed here.
		iRequest.setResponse((INetResponse) null);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	public static void syncUserInfo(final Context context) {

		JsonObject jsonRequest = newRequestParams(true);
		// Same success test as login, but only saves the returned user info, with the given
		// context; no listener or login flag is involved.
		INetResponse response = new INetResponse() {
			@Override
			public void onResponse(INetRequest connection, JsonValue response) {

				if (response instanceof JsonObject) {

					JsonObject jsonResponse = (JsonObject) response;

					if (ServiceError.handleResponseError(jsonResponse, true)) {
						if (jsonResponse.getLong("code") == 0) {
							UserInfo userInfo = UserInfo.getInstance();
							userInfo.saveLoginInfo(context, jsonResponse);

						}
					}
				}
			}
		};

		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + "/user/sync");
		iRequest.setParams(jsonRequest);
		iRequest.setResponse(response);

		HttpProviderWrapper.getInstance().addRequest2(iRequest);

	}

	/**
	 * 上传聊天图片
	 */
	public static void uploadImage(byte[] imageData, INetResponse response) {
		// With no extra fields, the form holds only the five base fields and "sig" alongside the
		// image.
		postImage("/chat/image/upload", new String[0], imageData, response);
	}

	/**
	 * 真心话(1)/大冒险(2)的题目
	 */
	public static void getQuestions(int gameType, String sessionId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		// 1 asks for truth questions and 2 for dare questions, per the method's own note; the
		// value is sent unchecked.
		jsonRequest.put("type", gameType);
		jsonRequest.put("session_id", sessionId);
		post("/game/questions", jsonRequest, response);
	}

	/**
	 * 发起真心话：题目和自己的回答
	 */
	public static void sendTruthGame(String sessionId, String question, String answer, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("session_id", sessionId);
		jsonRequest.put("question", question);
		jsonRequest.put("answer", answer);
		post("/game/truth/send", jsonRequest, response);
	}

	/**
	 * 发起大冒险：题目和自己的照片
	 */
	public static void sendDareGame(String sessionId, String question, byte[] imageData, INetResponse response) {
		// Creates a dare with a photo in a multipart form. The overload below replies to an
		// existing game, also with a photo.
		postImage("/game/dare/send", new String[] { "session_id", sessionId, "question", question }, imageData, response);
	}

	/**
	 * 回复大冒险：自己的照片
	 */
	public static void sendDareGame(String gameId, byte[] imageData, INetResponse response) {
		postImage("/game/dare/reply", new String[] { "game_id", gameId }, imageData, response);
	}

	public static void replyTruthGame(String gameId, String answer, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("game_id", gameId);
		jsonRequest.put("answer", answer);
		post("/game/truth/reply", jsonRequest, response);
	}

	/**
	 * 已读游戏答案
	 */
	public static void readGame(String gameId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("game_id", gameId);
		post("/game/read", jsonRequest, response);
	}

	public static void markGameRead(String gameId, INetResponse response) {
		// Alias of readGame.
		readGame(gameId, response);
	}

	public static void refuseGame(int type, String sessionId, String gameId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		// The game type, session and game ids are all sent, so the refusal is tied to one game in
		// one session.
		jsonRequest.put("type", type);
		jsonRequest.put("session_id", sessionId);
		jsonRequest.put("game_id", gameId);
		post("/game/refuse", jsonRequest, response);
	}

	/**
	 * 会话中的游戏
	 */
	public static void getChatGames(String sessionId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("session_id", sessionId);
		post("/game/list", jsonRequest, response);
	}

	/**
	 * 我的会话列表
	 */
	public static void getChatSessions(INetResponse response) {
		// Only the base params are sent; the session key identifies whose sessions to list.
		post("/session/list", newRequestParams(false), response);
	}

	public static void updateSessionName(String sessionId, String name, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("session_id", sessionId);
		jsonRequest.put("session_name", name);
		post("/session/name/update", jsonRequest, response);
	}

	public static void reportSession(String sessionId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("session_id", sessionId);
		post("/session/report", jsonRequest, response);
	}

	/**
	 * 圈子的Feed列表, paged as getFeedList: circleId 0 is the user's own circle. The reply also
	 * carries the circle ("circles", empty when the user has none).
	 */
	public static void getCircleFeeds(long lastId, int isMore, long circleId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(true);
		jsonRequest.put("current_inbox_id", lastId);
		jsonRequest.put("isforward", isMore);
		jsonRequest.put("count", 20L);
		// circleId 0 asks for the user's own circle; paging fields are the same as getFeedList.
		jsonRequest.put("circle_id", circleId);
		post("/circle/feed", jsonRequest, response);
	}

	/** 热门圈子 of a type: 1 school, 2 company */
	public static void getHotCircles(INetResponse response, int type) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("type", type);
		post("/circle/hot", jsonRequest, response);
	}

	/** 按名字搜索圈子 of a type (0 any); the key goes as "name" */
	public static INetRequest searchCircles(INetResponse response, String name, int type) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("name", name);
		jsonRequest.put("type", type);
		// Returned so the caller can keep a handle on the search in progress.
		return post("/circle/search", jsonRequest, response);
	}

	/** 绑定圈子: it becomes the user's circle */
	public static void bindCircle(INetResponse response, long circleId) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("circle_id", circleId);
		post("/circle/bind", jsonRequest, response);
	}

	/** 穿越历史: the other circles whose feed the user read */
	public static void getCrossHistory(INetResponse response) {
		post("/circle/cross/history", newRequestParams(false), response);
	}

	public static void removeCrossHistory(long circleId, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("circle_id", circleId);
		post("/circle/cross/remove", jsonRequest, response);
	}

	/** 推荐圈子 of a type (0 any): hot ones ("circles") and guessed ones ("guess") */
	public static void getRecommendCircles(int type, INetResponse response) {
		JsonObject jsonRequest = newRequestParams(false);
		jsonRequest.put("type", type);
		post("/circle/recommend", jsonRequest, response);
	}

	/**
	 * Shared tail of most later calls: aim at baseUrl plus path, attach params and response,
	 * queue, and return the request. No secret key is set here.
	 */
	private static INetRequest post(String path, JsonObject params, INetResponse response) {
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + path);
		iRequest.setParams(params);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
		return iRequest;
	}

	/** fields: name, value, name, value... sent with the image as a multipart form */
	private static void postImage(String path, String[] fields, byte[] imageData, INetResponse response) {
		Pair auth = getAuthPair();
		// Five base pairs plus one slot for "sig" give the +6. For sendDareGame's reply, fields
		// {"game_id", id} give 7 keys: five base, game_id and sig.
		String[] keys = new String[fields.length / 2 + 6];
		String[] values = new String[keys.length];
		String[] base = { "api_key", apiKey, (String) auth.first, (String) auth.second, "format", "json",
				"session_key", UserInfo.getInstance().getSessionKey(), "v", AppInfo.versionName };
		// Walks base and then fields two items at a time. i indexes the combined sequence, j maps
		// it into the current array, and i / 2 is the target slot. At i = 10, j = 0 takes the
		// first caller field into slot 5.
		for (int i = 0; i < base.length + fields.length; i += 2) {
			String[] from = i < base.length ? base : fields;
			int j = i < base.length ? i : i - base.length;
			keys[i / 2] = from[j];
			values[i / 2] = from[j + 1];
		}
		keys[keys.length - 1] = "sig";
		values[values.length - 1] = "";
		// Unlike postFeed's multipart branch, this object also carries the client fields and
		// session key outside the form.
		JsonObject object = newRequestParams(false);
		object.put("data", buildMultipartForm(keys, values, imageData));
		INetRequest iRequest = new HttpRequestWrapper();
		iRequest.setUrl(baseUrl + path);
		iRequest.setType(2);
		iRequest.setParams(object);
		iRequest.setResponse(response);
		HttpProviderWrapper.getInstance().addRequest2(iRequest);
	}

	/**
	 * Base of every request's params: a fresh client-info object, the "gz" marker when requested,
	 * and the session key only when one is stored. A logged-out user therefore sends no
	 * session_key field at all.
	 */
	private static JsonObject newRequestParams(boolean isShowGz) {
		JsonObject jsonRequest = buildClientInfo();

		if (isShowGz) {
			jsonRequest.put("gz", "compression");
		}

		if (!TextUtils.isEmpty(UserInfo.getInstance().getSessionKey())) {
			jsonRequest.put("session_key", UserInfo.getInstance()
					.getSessionKey());
		}

		return jsonRequest;
	}
}
