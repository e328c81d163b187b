/*
 * Handles the reply to an update check. A successful reply of type 0 means there is no new
 * version, type 1 an optional update, and type 2 a forced one. Types 1 and 2 set UserInfo's
 * updateRequired flag, true only for type 2, then show the update dialog and set SettingManager's
 * new-version flag. Type 0 clears that flag and shows a toast only when the check was started with
 * showToastIfLatest. SettingManager.setFlagN only stages the value, so it is saved by
 * SettingManager's next commit.
 */
package com.meltavex.mimi.android.utils;

import android.content.Context;

import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mobile.android.utils.AppMethods;

class UpdateCheckResponse implements INetResponse {
	private Context context;
	private UserInfo userInfo;
	private boolean showToastIfLatest;
	
	UpdateCheckResponse(UserInfo info, boolean update, Context cxt) {
		this.userInfo = info;
		this.showToastIfLatest =  update;
		this.context = cxt;
	}

	@Override
	public final void onResponse(INetRequest req, JsonValue jsonValue) {
		boolean showUpdateContents = false;
		if (jsonValue != null && jsonValue instanceof JsonObject) {
			JsonObject jsonObject = (JsonObject) jsonValue;
			// Nothing happens unless handleResponseError returns true and code is 0; a null or
			// non-object reply, or any type other than 0, 1 or 2, leaves both flags as they were.
			if (ServiceError.handleResponseError(jsonObject, true)
					&& jsonObject.getLong("code") == 0) {
				if (jsonObject.getLong("type") == 0) {
					if (showToastIfLatest == true) {
						AppMethods.showToast("\u5df2\u662f\u6700\u65b0\u7248\u672c", true, true);
					}
					//无新版本状态
					SettingManager.getInstance().setFlagN(false);
				} else if (jsonObject.getLong("type") == 1
						|| jsonObject.getLong("type") == 2) {
					showUpdateContents = true;
				}
				if (showUpdateContents) {
					// A forced update (type 2) blocks the screens that check isUpdateRequired.
					userInfo.setUpdateRequired(jsonObject.getLong("type") == 2);
					userInfo.showUpdateDialog(context, jsonObject);
					//有新版本状态
					SettingManager.getInstance().setFlagN(true);
				}
			}
		}
	}
}
