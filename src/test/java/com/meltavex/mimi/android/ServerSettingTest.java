/*
 * Tests two request-layer rules. The custom server address typed into SettingIP takes effect when
 * the screen stops, and is stored so ServiceProvider.init restores it later. The body of every
 * HttpRequestWrapper ends with a sig field: the MD5 of its sorted, truncated parameters followed
 * by the secret key.
 */
package com.meltavex.mimi.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

import com.meltavex.mimi.android.fragment.SettingIP;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.net.http.HttpRequestWrapper;
import com.meltavex.mimi.android.service.ServiceProvider;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pointing the app at a server, and the signature every request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

	@Test
	public void chosenServerIsStoredAndAppliedAtStart() {
		ActivityController<SettingIP> controller = Robolectric.buildActivity(SettingIP.class).setup();
		SettingIP screen = controller.get();
		((EditText) screen.findViewById(R.id.custom_ip)).setText("http://127.0.0.1:9");
		((RadioButton) screen.findViewById(R.id.radio_set_ip)).setChecked(true);
		// The choice is applied as the screen pauses and stops, so baseUrl is only checked after
		// that.
		controller.pause().stop();
		assertEquals("http://127.0.0.1:9", ServiceProvider.baseUrl);

		// Overwriting baseUrl proves that init reads the stored address back instead of keeping
		// the current value.
		ServiceProvider.baseUrl = "http://api.service.example";
		ServiceProvider.init(RuntimeEnvironment.getApplication());
		assertEquals("http://127.0.0.1:9", ServiceProvider.baseUrl);
		assertEquals("http://127.0.0.1:9", RuntimeEnvironment.getApplication()
				.getSharedPreferences("set_ip", Context.MODE_PRIVATE).getString("ip", null));
	}

	@Test
	public void signatureCoversTheSortedParamsCutTo50AndTheSecret() throws Exception {
		// 61 characters, longer than the 50 kept for the signature.
		String longValue = "0123456789012345678901234567890123456789012345678901234567890";
		JsonObject params = new JsonObject();
		params.put("b", "2");
		params.put("a", longValue);
		HttpRequestWrapper request = new HttpRequestWrapper();
		request.setParams(params);
		request.setSecretKey("key");
		String body = new String(request.getBody(), "UTF-8");

		// Keys in sorted order, a before b, each written as key=value with no separator, values
		// cut to 50 characters, then the secret appended.
		String signed = "a=" + longValue.substring(0, 50) + "b=2key";
		// The hex is padded to 32 digits, because BigInteger drops the leading zeros of the
		// digest.
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
		// The body itself keeps insertion order (b, then a) and the full, uncut value.
		assertTrue(body.startsWith("b=2&a=" + longValue + "&"));
		assertTrue(body.endsWith("sig=" + md5));
	}
}
