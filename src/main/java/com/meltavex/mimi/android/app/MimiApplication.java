package com.meltavex.mimi.android.app;

import android.app.Application;

import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.theme.ThemeUtil;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.CrashHandler;
import com.meltavex.mobile.android.utils.CrashInfoInterface;
import com.meltavex.newnet.HttpManager;

/**
 * The start-up work: app state, crash reports, tester logs, the HTTP layer and the server
 * address, the stored account, and the bundled theme.
 */
public class MimiApplication extends Application {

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
		UserInfo.getInstance().loadUserInfo(this);
		ThemeUtil.copyBundledTheme();
	}
}
