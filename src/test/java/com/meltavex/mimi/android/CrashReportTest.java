/*
 * Checks the crash path end to end. CrashHandler must be the default uncaught handler. Its private
 * handleException, invoked by reflection, writes a report and kills the process, which
 * ShadowProcess records. A second Application.onCreate then starts UploadCrashLogService, which
 * sends the report and removes the file. The second test checks that onCreate starts no upload
 * when no report exists.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.meltavex.mimi.android.service.UploadCrashLogService;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.CrashHandler;
import com.meltavex.stub.ApiServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * An uncaught exception leaves a report, which the next start uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashReportIsWrittenThenUploadedAtTheNextStart() throws Exception {
		ApiServer server = StandIn.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			// what uncaughtException does before System.exit
			Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
			handle.setAccessible(true);
			handle.invoke(CrashHandler.getInstance(), new IllegalStateException("crash for the test"));
			// ShadowProcess records the kill instead of ending the test run.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			assertEquals(1, AppInfo.getCrashLogPaths().size());
			String report = new String(Files.readAllBytes(Paths.get(AppInfo.getCrashLogPaths().get(0))), "UTF-8");
			// user_id=0 because no user is signed in.
			assertTrue(report.contains("user_id=0"));
			assertTrue(report.contains("IllegalStateException: crash for the test"));

			// Calling onCreate again acts as the next start, which finds the saved report.
			app.onCreate();
			Intent upload = shadowOf(app).getNextStartedService();
			assertEquals(UploadCrashLogService.class.getName(), upload.getComponent().getClassName());
			// handleIntent runs the service's work on the test thread, while the arrival at the
			// server is still awaited.
			Robolectric.buildIntentService(UploadCrashLogService.class, upload).create().handleIntent();
			StandIn.await(() -> server.crashLogs().size() == 1);
			// The uploaded text must equal the file's contents exactly, and the file is gone
			// afterwards.
			assertEquals(report, server.crashLogs().get(0));
			assertTrue(AppInfo.getCrashLogPaths().isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void nothingIsUploadedWithoutReports() {
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		// Drains every started service, and none of them may be the upload service.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertTrue(!UploadCrashLogService.class.getName().equals(started.getComponent().getClassName()));
		}
	}
}
