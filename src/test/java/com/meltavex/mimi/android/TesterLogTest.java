package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltavex.mobile.android.log4tester.FilePrinter;
import com.meltavex.mobile.android.log4tester.LogPool;
import com.meltavex.mobile.android.log4tester.LogStatusReceiver;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tester logs: written to the log file and broadcast; held back between the start and end
 * broadcasts, then flushed.
 */
@RunWith(RobolectricTestRunner.class)
public class TesterLogTest {

	private static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void logsAreWrittenAndHeldDuringASession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// LogPool names its file once, when first loaded: in the storage of the first test of this JVM.
		File file = new File((String) field(field(LogPool.FILE, LogPool.class, "printer"), FilePrinter.class, "filePath"));
		String before = read(file);
		BasicHttpRequest request = new BasicHttpRequest("GET", "/feed/list");
		request.addHeader("Host", "example");
		assertEquals("Host".length() + "example".length() + 4, LogPool.getHeaderSize(request));
		StandIn.await(() -> read(file).contains("header [Host:example]header.size=15"));
		StandIn.await(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "header.size=15".equals(i.getStringExtra("log"))));

		app.sendBroadcast(new Intent("com.meltavex.mobile.logstatus.start"));
		StandIn.await(() -> LogStatusReceiver.status == 1);
		String held = read(file);
		request.setHeader("Host", "held");
		LogPool.getHeaderSize(request);
		Thread.sleep(200);
		assertEquals(held, read(file));
		app.sendBroadcast(new Intent("com.meltavex.mobile.logstatus.end"));
		StandIn.await(() -> read(file).contains("header [Host:held]header.size=12"));
		assertTrue(read(file).startsWith(before));
	}
}
