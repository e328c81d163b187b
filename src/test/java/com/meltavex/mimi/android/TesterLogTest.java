package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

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

	@Test
	public void logsAreWrittenAndHeldDuringASession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(Environment.getExternalStorageDirectory(), ".renren_concept_log");
		String before = read(file);
		BasicHttpRequest request = new BasicHttpRequest("GET", "/feed/list");
		request.addHeader("Host", "example");
		assertEquals("Host".length() + "example".length() + 4, LogPool.getHeaderSize(request));
		StandIn.await(() -> read(file).endsWith("header [Host:example]header.size=15"));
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
		StandIn.await(() -> read(file).endsWith("header [Host:held]header.size=12"));
		assertTrue(read(file).startsWith(before));
	}
}
