/*
 * Holds the current user's identity and keys in one process-wide instance and drives login, logout
 * and app update prompts. loadUserInfo restores the default account from AccountDao, and
 * saveLoginInfo fills the instance from a login reply and stores it. logout stops networking, push
 * and chat before resetting every field. SettingManager's per-user keys read userId from here, so
 * this instance decides whose settings are seen. Updates run through checkForUpdate,
 * UpdateCheckResponse and showUpdateDialog, while promptRequiredUpdate blocks screens as long as a
 * forced update is pending.
 */
package com.meltavex.mimi.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.data.dao.AccountDao;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.net.http.HttpProviderWrapper;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.utils.AppInfo;

// 保管用户信息的类
public class UserInfo {

	// 默认 secret key
	private static final String DEFAULT_SECRET_KEY = AppInfo.getAppContext().getString(
			R.string.default_secret_key);

	private String account = "";
	private String password = "";

	/**
	 * 0 means there is no user. logout resets it to 0, after which SettingManager's per-user keys
	 * use the prefix "0".
	 */
	private long userId = 0;

	private long renrenId = 0;
	private double sinaId = 0;
	/** -1 for a user who is not a VIP, as the login reply tells. */
	private int vipState = 0;

	private boolean loggedIn = false;

	private long loginTime = 0;

	private String token = "";

	private boolean updateRequired = false;

	/**
	 * Starts as the default key and returns to it on logout; loadUserInfo and saveLoginInfo
	 * replace it with the stored or returned key.
	 */
	private String secretKey = DEFAULT_SECRET_KEY;
	private String sessionKey = "";

	static public String getDefaultSecretKey() {
		return DEFAULT_SECRET_KEY;
	}

	private static UserInfo instance;

	/**
	 * Created on first use; synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	/**
	 * Returns true whenever AccountDao gives back a default account, even one with userId 0. The
	 * chat user is set up only for a non-zero id, and loggedIn is true only when the isdefault
	 * column is 1.
	 */
	public final boolean loadUserInfo(Context cxt) {
		boolean result = false;
		JsonObject resultJson = new JsonObject();
		AccountDao accountDb = new AccountDao();

		resultJson = accountDb.getDefaultAccount(cxt);
		if (resultJson != null) {
			userId = resultJson.getLong("user_id");
			account = resultJson.getString("account");
			password = resultJson.getString("pwd");
			sessionKey = resultJson.getString("sessionkey");
			secretKey = resultJson.getString("secretkey");
			loggedIn = (resultJson.getLong("isdefault") == 1) ? true : false;
			loginTime = resultJson.getLong("login_time");
			renrenId = resultJson.getLong("rr_uid");
			sinaId = resultJson.getDouble("sina_id");
			if (userId != 0) {
				TalkManager.INSTANCE.initUser(
						(Application) AppInfo.getAppContext(),account,
						getInstance().userId,
						getInstance().secretKey,false);
			}
			result = true;
		}
		return result;
	}

	public final void setUpdateRequired(boolean isRequired) {
		updateRequired = isRequired;
	}

	public final long getLoginTime() {
		return loginTime;
	}

	public final String getSessionKey() {
		return sessionKey;
	}

	public final String getSecretKey() {
		return secretKey;
	}

	public final String getAccount() {
		return account;
	}

	public final String getPassword() {
		return password;
	}

	public final boolean isUpdateRequired() {
		return updateRequired;
	}

	public final void setAccount(String account) {
		this.account = account;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The field changes only if AccountDao's write does not throw; on an exception the old id
	 * stays and the stack trace is printed.
	 */
	public final void setSinaId(Context context, double sinaId) {
		try {
			AccountDao.setDefaultSinaId(context, sinaId);
			this.sinaId = sinaId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getVipState() {
		return vipState;
	}

	/**
	 * Only positive ids count as bound here, whereas hasSinaId treats any non-zero value,
	 * including a negative one, as bound.
	 */
	public final boolean hasRenrenId() {
		return renrenId > 0;
	}

	public final boolean hasSinaId() {
		return sinaId != 0;
	}

	public final void setRenrenId(Context context, long renrenId) {
		try {
			AccountDao.setDefaultRrUid(context, renrenId);
			this.renrenId = renrenId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setRenrenUid(Context context, long renrenId) {
		setRenrenId(context, renrenId);
	}

	public final void setWeiboUid(Context context, double sinaId) {
		setSinaId(context, sinaId);
	}

	public final boolean isRenrenBound() {
		return hasRenrenId();
	}

	public final boolean isWeiboBound() {
		return hasSinaId();
	}

	// 分享截图发到人人需要绑定人人
	public final boolean isShareSendEnabled() {
		return hasRenrenId();
	}

	// 强制升级
	// 提示弹出框
	public final boolean promptRequiredUpdate(Context context) {
		// Returns true whenever updateRequired is set, even if no dialog is shown. A null context
		// passes the cast and skips the dialog, while a context that is not an Activity makes the
		// cast throw ClassCastException. The dialog is built here and shown on the UI thread.
		boolean result = false;
		if (updateRequired) {
			Activity host = (Activity) context;
			if (host != null) {
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(
						context);
				localBuilder.setMessage(R.string.update_required_message);
				localBuilder.setPositiveButton(R.string.ok, new UpdateRequiredConfirmListener(this,host,context));
				localBuilder.setNegativeButton(R.string.cancel,new UpdateRequiredCancelListener(this));
				host.runOnUiThread(new UpdateRequiredDialogRunnable(this,localBuilder));
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public final boolean isLogin() {
		return loggedIn;
	}

	/** Signed out: likes, comments and menus send the user to sign in instead. */
	public final boolean isGuest() {
		return !loggedIn;
	}

	public final boolean needLogin() {
		return isGuest();
	}

	public final void showLogin(Context context) {
		context.startActivity(new Intent(context, com.meltavex.mimi.android.activity.SignInActivity.class));
	}

	public final long getUserId() {
		return userId;
	}

	// 用户登出 包含清除一切数据的操作
	public final void logout(Context cxt) {
		// Network, push service, notifications and the chat connection are stopped first. The
		// default account and SettingManager's login flag are then cleared, and the fields are
		// reset last, so every call above still sees the old userId.
		HttpProviderWrapper.getInstance().stop();
		cxt.stopService(new Intent("com.meltavex.mimi.android.NewsPushService").setPackage(cxt.getPackageName()));
		new NotificationHelper(cxt).cancelAll();
		TalkManager.stopConnection();
		TalkManager.INSTANCE.reset();
		ServiceProvider.logout();
		AccountDao.clearDefault(cxt);
		SettingManager.getInstance().setLogin(false);
		NewsDataManager.getInstance().clearMarkedIds();
		userId = 0;
		account = "";
		password = "";
		token = "";
		sessionKey = "";
		secretKey = "";
		renrenId = 0;
		sinaId = 0;
		loginTime = 0;
		loggedIn = false;
		// Replaces the empty value assigned a few lines up, so after logout the default key is
		// back in use.
		secretKey = DEFAULT_SECRET_KEY;
	}

	// 登陆保存相关信息
	public static void saveLoginInfo(Context cxt, JsonObject resultJson) {
		// The login time comes from the device clock at the moment of saving, not from the reply.
		long currentTime = System.currentTimeMillis();
		// 用户信息
		UserInfo.getInstance().userId = resultJson.getLong("user_id");
		UserInfo.getInstance().renrenId = resultJson.getLong("renren_id");
		UserInfo.getInstance().sinaId = resultJson.getDouble("sina_id");
		// getNum is cast to int, which drops any fraction.
		UserInfo.getInstance().vipState = (int) resultJson.getNum("vip_state");
		UserInfo.getInstance().secretKey = resultJson.getString("secret_key");
		UserInfo.getInstance().sessionKey = resultJson.getString("session_key");
		UserInfo.getInstance().loggedIn = true;
		UserInfo.getInstance().loginTime = currentTime;

		//更新消息中心用户信息
		TalkManager.INSTANCE.initUser(
				(Application) AppInfo.getAppContext(),
				UserInfo.getInstance().account,
				UserInfo.getInstance().userId,
				UserInfo.getInstance().secretKey,false);
		MimiApplication.startTalk();
		JsonObject user = new JsonObject();
		// 本地数据库持久化用户信息
		if (UserInfo.getInstance().account.length() != 0
				&& UserInfo.getInstance().password.length() != 0
				&& UserInfo.getInstance().account != null
				&& UserInfo.getInstance().password != null) {
			user.put("account", UserInfo.getInstance().account);
			user.put("pwd", UserInfo.getInstance().password);
			user.put("user_id", UserInfo.getInstance().userId);
			user.put("rr_uid", UserInfo.getInstance().renrenId);
			user.put("sina_id", UserInfo.getInstance().sinaId);
			user.put("secretkey", UserInfo.getInstance().secretKey);
			user.put("sessionkey", UserInfo.getInstance().sessionKey);
			user.put("login_time", currentTime);
		}
		// Errors from saveAccount are printed and swallowed, so the in-memory login state stays
		// set even if storing it fails.
		try {
			AccountDao dao = new AccountDao();
			dao.saveAccount(user, cxt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 用户选择更新
	public final void showUpdateDialog(Context context, JsonObject dialogJson) {

		// Type 1 gets a Cancel button, while type 2 offers only Download. With an empty title or
		// content, the dialog falls back to the resource message for its type; any other type
		// leaves the message unset.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
		String title = dialogJson.getString("title");
		String content = dialogJson.getString("content");

		if (dialogJson.getLong("type") == 1) {
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
				localBuilder.setMessage(R.string.update_optional_message);
			} else {
				localBuilder.setTitle(title);
				localBuilder.setMessage(content);
			}
		} else if (dialogJson.getLong("type") == 2) {
			if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
				localBuilder
						.setMessage(R.string.update_forced_message);
			} else {
				localBuilder.setTitle(title);
				localBuilder.setMessage(content);
			}
		}
		localBuilder.setPositiveButton(R.string.download,new UpdateDownloadClickListener(this, dialogJson, context));
		
		if (dialogJson.getLong("type") == 1) {
			localBuilder.setNegativeButton(R.string.cancel,new UpdateCancelClickListener(this));
		}

		// context must be an Activity for this cast. runOnUiThread lets the caller be on any
		// thread, with the dialog still shown on the UI thread.
		final Activity host = (Activity) context;
		host.runOnUiThread(new UpdateDialogRunnable(this,localBuilder));
	}

	// 检测更新，isFromSetting 为 true 时在已是最新版本时提示
	public final void checkForUpdate(Context context, boolean isFromSetting) {
		
		// isFromSetting becomes showToastIfLatest, so only a check started from settings shows a
		// toast when the app is already up to date.
		INetResponse checkHandler = new UpdateCheckResponse(this,isFromSetting,context);
		ServiceProvider.checkUpdate(checkHandler);
	}

	public final String getToken() {
		return token;
	}

	// 显示当前用户的信息: 帐号和/或用户ID
	public final void show(FragmentActivity activity, boolean showAccount, boolean showUserId) {
		// With only showAccount, trim removes the trailing newline, so an account "a" gives "帐号:
		// a". With both flags, the account line comes before the ID.
		StringBuilder sb = new StringBuilder();
		if (showAccount) {
			sb.append("帐号: ").append(account).append('\n');
		}
		if (showUserId) {
			sb.append("ID: ").append(userId);
		}
		new AlertDialog.Builder(activity).setMessage(sb.toString().trim())
				.setPositiveButton(R.string.ok, null).show();
	}
}
