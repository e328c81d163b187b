package com.meltavex.mimi.android.locate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Locates by the Wi-Fi networks around, strongest first. The result is the "latlon" JSON that
 * the server turns into coordinates (ServiceProvider.getLonLat).
 */
public class LocationService extends Service {

	public class LocationBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	private final LocationBinder binder = new LocationBinder();
	private JSONObject locationJson;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Tells handler 0 as it starts, then 1 once getLocationJson holds the networks seen, or 2 when
	 * none are seen.
	 */
	public void requestLocation(Handler handler, int timeout, boolean located, boolean idle) {
		handler.sendEmptyMessage(0);
		locationJson = null;
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
		if (results != null && !results.isEmpty()) {
			results = new ArrayList<ScanResult>(results);
			Collections.sort(results, new WifiComparator());
			try {
				JSONArray list = new JSONArray();
				for (ScanResult result : results) {
					list.put(new JSONObject().put("bssid", result.BSSID).put("level", result.level));
				}
				locationJson = new JSONObject().put("wifi", list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(locationJson != null ? 1 : 2);
	}

	public JSONObject getLocationJson() {
		return locationJson;
	}
}
