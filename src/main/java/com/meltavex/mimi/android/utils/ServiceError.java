package com.meltavex.mimi.android.utils;

import android.text.TextUtils;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mobile.android.utils.AppMethods;

/**
 * Checks server replies in one place. A reply carries its result code under codeKey (0 is success)
 * and a message under msgKey. Every check except hasError returns true when there is no error; with
 * showToast set, an error's message is shown as a toast.
 */
public class ServiceError {
	public static final String codeKey = "code";
	public static final String msgKey = "msg";

	public static boolean noError(JsonObject obj, boolean showToast) {
		if (obj == null) {
			return false;
		}
		if (obj.getNum(codeKey) == 0) {
			return true;
		}
		String msg = getErrorMessage(obj);
		if (showToast && !TextUtils.isEmpty(msg)) {
			AppMethods.showToast(msg);
		}
		return false;
	}

	public static boolean noError(JsonObject obj) {
		return noError(obj, false);
	}

	public static boolean isSuccess(JsonObject obj) {
		return noError(obj, false);
	}

	public static boolean isSuccess(JsonObject obj, boolean showToast) {
		return noError(obj, showToast);
	}

	public static boolean handleResponseError(JsonObject obj, boolean showToast) {
		return noError(obj, showToast);
	}

	public static boolean handleResponse(JsonObject obj) {
		return noError(obj, false);
	}

	public static boolean checkSuccess(JsonObject obj, boolean showToast) {
		return noError(obj, showToast);
	}

	public static boolean checkResponse(JsonObject obj, boolean showToast) {
		return noError(obj, showToast);
	}

	public static boolean hasError(JsonObject obj) {
		return !noError(obj, false);
	}

	/** True when there is a reply to look at, whatever its code. */
	public static boolean isValidResponse(JsonObject obj) {
		return obj != null;
	}

	public static int getErrorCode(JsonObject obj) {
		return obj == null ? -1 : (int) obj.getNum(codeKey);
	}

	public static String getErrorMessage(JsonObject obj) {
		return obj == null ? null : obj.getString(msgKey);
	}
}
