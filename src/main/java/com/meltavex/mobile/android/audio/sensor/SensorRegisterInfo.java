/*
 * Holds the proximity sensor and listener of one registration so the same pair can later be passed
 * to unregisterListener; clear drops both references.
 */
package com.meltavex.mobile.android.audio.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Handler;

/*
 * 传感器参数
 */
public class SensorRegisterInfo {
	private Sensor sensor;
	private SensorEventListener listener;

	/**
	 * Only the sensor and listener are stored; the other arguments are accepted and not kept.
	 */
	public SensorRegisterInfo(int runMode, int frequency, Sensor sensor,
			SensorEventListener listener, Handler normalMode,
			Handler backgroundMode) {
		this.sensor = sensor;
		this.listener = listener;
	}

	public final Sensor getSensor() {
		return sensor;
	}

	public final SensorEventListener getListener() {
		return listener;
	}

	public final void clear() {
		this.sensor = null;
		this.listener = null;
	}
}
