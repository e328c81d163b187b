/*
 * Prepares each test's app and server. start clears the static singletons left by an earlier test,
 * signs out, starts an ApiServer on a free port and writes its address into the set_ip preferences
 * before ServiceProvider.init reads them. signIn builds on SignInTest.register and
 * ServiceProvider.login to reach a signed-in state. await turns the main looper until a condition
 * holds, which is how tests wait for replies delivered on the main thread.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;
import com.meltavex.stub.ApiServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: starts the API server stand-in, points the app at it through the server address
 * setting that SettingIP writes and ServiceProvider.init reads, and waits for replies.
 */
final class StandIn {

	/**
	 * The version a server offers by default; UpdateTest passes other versions through
	 * start(String).
	 */
	static final String VERSION = "1.0";

	private StandIn() {
	}

	static ApiServer start() throws Exception {
		return start(VERSION);
	}

	/** Starts a server offering the given app version, for the app, whose state starts signed out. */
	static ApiServer start(String version) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each test is a fresh install: the settings and the talk database of an earlier test's
		// application are not this one's.
		ReflectionHelpers.setStaticField(SettingManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SQLiteUtils.class, "database", null);
		Handler logs = ReflectionHelpers.getStaticField(LogPool.class, "handler");
		// The handler is static, so the wrapper is installed once per JVM; a later start finds a
		// LogWorker already in place and does not wrap it again.
		if (!(logs instanceof LogWorker)) {
			ReflectionHelpers.setStaticField(LogPool.class, "handler", new LogWorker(logs));
		}
		if (UserInfo.getInstance().isLogin()) {
			UserInfo.getInstance().logout(app);
		}
		// Port 0 lets the server choose a free port, which is read back through port(); the secret
		// key comes from the app's own resources, so the app and the server use the same key.
		ApiServer server = ApiServer.start(0, version, app.getString(R.string.default_secret_key));
		// commit writes synchronously, so ServiceProvider.init on the next line sees the new
		// address.
		app.getSharedPreferences("set_ip", Context.MODE_PRIVATE).edit()
				.putString("ip", "http://127.0.0.1:" + server.port()).commit();
		ServiceProvider.init(app);
		return server;
	}

	/**
	 * LogPool's worker. A request that an ended test left behind is logged after that test's
	 * application is gone, when no application is there to broadcast the line: it is dropped
	 * instead of ending the JVM through CrashHandler.
	 */
	private static final class LogWorker extends Handler {
		private final Handler printers;

		LogWorker(Handler printers) {
			// Shares the wrapped handler's looper, so log messages are handled on the same thread
			// as before.
			super(printers.getLooper());
			this.printers = printers;
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				// Every message goes on to the original handler; only a NullPointerException is
				// swallowed, and any other exception still propagates.
				printers.dispatchMessage(msg);
			} catch (NullPointerException e) {
				// no application to broadcast to
			}
		}
	}

	/** Makes an account and signs it in through ServiceProvider.login, as the sign-in dialog does. */
	static void signIn(ApiServer server, String phone) throws Exception {
		SignInTest.register(server, phone, "secret");
		UserInfo.getInstance().setAccount(phone);
		UserInfo.getInstance().setPassword("secret");
		// The call passes country code 86 and a null callback, so the only way to see completion
		// is through isLogin.
		ServiceProvider.login(phone, "secret", null, "86");
		await(() -> UserInfo.getInstance().isLogin());
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of a 20 ms sleep followed by a looper idle, about 10 s in all; the
		// sleep gives background threads time to post their results before idle runs them.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checking once more after the loop makes a timeout fail as a plain assertion error.
		assertTrue(condition.getAsBoolean());
	}
}
