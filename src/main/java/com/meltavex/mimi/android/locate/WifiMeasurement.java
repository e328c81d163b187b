/*
 * Holds one Wi-Fi reading (bssid, timestamp and signal level), with both numbers starting at zero.
 */
package com.meltavex.mimi.android.locate;

/**
 * wifi测量值对象
 * 
 *
 */
public class WifiMeasurement {

	public String bssid;
	public long timestamp;
	public int level;

	public WifiMeasurement() {
		this.level = 0;
		this.timestamp = 0;
	}
}
