package com.meltavex.mimi.android.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.service.UploadCrashLogService;
import com.meltavex.mimi.android.talk.action.BiBiSingleChatMessageAction;
import com.meltavex.mimi.android.talk.action.CommonPushNotifyAction;
import com.meltavex.mimi.android.talk.action.RecvChatGameMessageAction;
import com.meltavex.mimi.android.theme.ThemeUtil;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.mobile.android.network.talk.Action;
import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.eventhandler.actions.ActionEvent;
import com.meltavex.mobile.android.network.talk.messagecenter.ConnectionManager;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.CrashHandler;
import com.meltavex.mobile.android.utils.CrashInfoInterface;
import com.meltavex.newnet.HttpManager;

/**
 * The start-up work: app state, crash reports, tester logs, the HTTP layer and the server
 * address, the chat layer and its server address, the stored account (whose chat connection is
 * started), and the bundled theme.
 */
public class MimiApplication extends Application {

	/**
	 * The actions that handle what the chat server sends. TalkManager.reset (at logout) clears
	 * them, so each start registers them again.
	 */
	private static final Action[] TALK_ACTIONS = { new BiBiSingleChatMessageAction(), new RecvChatGameMessageAction(),
			new CommonPushNotifyAction() };

	@Override
	public void onCreate() {
		super.onCreate();
		AppInfo.init(this);
		LogPool.init();
		CrashHandler.getInstance().init(this, new CrashInfoInterface() {
			@Override
			public String getCrashInfo() {
				return "user_id=" + UserInfo.getInstance().getUserId();
			}
		});
		HttpManager.setContext(this);
		ServiceProvider.init(this);
		initTalk(this);
		UserInfo.getInstance().loadUserInfo(this);
		if (UserInfo.getInstance().isLogin()) {
			startTalk();
		}
		ThemeUtil.copyBundledTheme();
		if (!AppInfo.getCrashLogPaths().isEmpty()) {
			startService(new Intent(this, UploadCrashLogService.class));
		}
	}

	/**
	 * Readies the chat layer and sets its server from the "talk_host" and "talk_port" entries beside
	 * the server address; with none set nothing is contacted.
	 */
	public static void initTalk(Application app) {
		TalkManager.INSTANCE.initApp(app, 0, 0, app.getString(R.string.app_name), 1);
		SharedPreferences prefs = app.getSharedPreferences("set_ip", MODE_PRIVATE);
		ConnectionManager.setServer(prefs.getString("talk_host", null), prefs.getInt("talk_port", 0));
	}

	/**
	 * Starts the chat connection of the signed-in user, with the talk actions registered.
	 */
	public static void startTalk() {
		for (Action action : TALK_ACTIONS) {
			ActionEvent.unregisterAction(action);
			ActionEvent.registerAction(action);
		}
		TalkManager.startConnection();
	}

	/**
	 * Loads the voice effects defined in res/xml/voice_effects.xml.
	 */
	public static void loadEffects(android.content.Context context) {
		com.meltavex.mimi.android.soundrecord.EffectManager.getInstance(context)
				.loadEffects(context.getResources().getXml(R.xml.voice_effects));
	}
}
