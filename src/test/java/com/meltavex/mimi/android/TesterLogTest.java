/*
 * Checks that the app's tester log sends request lines both to the log file and out as broadcasts.
 * A start broadcast to LogStatusReceiver holds lines back from the file until the end broadcast
 * arrives. The file path is read out of LogPool by reflection, a sign-in produces the first logged
 * headers, and Home's feed request is then used to show the holding and the flush.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.meltavex.mobile.android.log4tester.FilePrinter;
import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.mobile.android.log4tester.LogStatusReceiver;
import com.meltavex.stub.ApiServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tester logs: the headers of each request the app sends, written to the log file and broadcast;
 * held back from the file between the start and end broadcasts, then flushed.
 */
@RunWith(RobolectricTestRunner.class)
public class TesterLogTest {

	private static String read(File file) {
		try {
			// A file not yet written reads as empty, so waits on its content simply keep polling.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads a private field by reflection; getDeclaredField sees only the fields declared on the
	 * given type, so a field inherited from a superclass must be looked up on that superclass.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Counts every broadcast with the read action since the application started, so callers
	 * compare against an earlier count, not against zero.
	 */
	private static long broadcastLines(Application app) {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.meltavex.mobile.android.sniffer.read".equals(i.getAction())).count();
	}

	@Test
	public void requestHeadersAreLoggedAndHeldDuringATestersSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The tester's tool is another app: it reaches the receiver only as it is exported.
		assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, LogStatusReceiver.class), 0).exported);
		// LogPool names its file once, when first loaded: in the storage of the first test of this JVM.
		File file = new File((String) field(field(LogPool.FILE, LogPool.class, "printer"), FilePrinter.class, "filePath"));
		ApiServer server = StandIn.start();
		try {
			StandIn.signIn(server, "13700000011");
			StandIn.await(() -> read(file).contains("header [Accept:*/*]header [Connection:keep-alive]"));

			app.sendBroadcast(new Intent("com.meltavex.mobile.logstatus.start"));
			// Waiting for status 1 makes sure the start broadcast has been handled before Home
			// makes its request.
			StandIn.await(() -> LogStatusReceiver.status == 1);
			String held = read(file);
			long lines = broadcastLines(app);
			// Home loads the feed: its request is logged, broadcast at once, and kept from the file.
			HomeTest.homeAfterThePrompt();
			StandIn.await(() -> broadcastLines(app) > lines);
			assertEquals(held, read(file));
			app.sendBroadcast(new Intent("com.meltavex.mobile.logstatus.end"));
			StandIn.await(() -> read(file).length() > held.length());
			// The lines that were held are appended after the earlier content, which stays
			// unchanged at the start of the file.
			assertTrue(read(file).startsWith(held));
		} finally {
			server.stop();
		}
	}
}
