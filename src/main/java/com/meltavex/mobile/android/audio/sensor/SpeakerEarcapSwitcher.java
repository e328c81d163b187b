/*
 * Switches call audio between earpiece and normal mode from proximity readings. register installs
 * a listener that sets the AudioManager mode to MODE_IN_CALL when something is near and
 * MODE_NORMAL when not, keeping the speakerphone off either way. The earpieceMode flag is shared
 * by the listener, canSwitchAudio and unregister, and records whether this class put the device
 * into in-call mode. When switching is not allowed, message 11 goes to the handler given to
 * register.
 */
package com.meltavex.mobile.android.audio.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;

public class SpeakerEarcapSwitcher {
	private SensorRegisterInfo registerInfo;
	private SensorManager sensorManager;
	AudioManager mAudioManager;
	private Handler handler = null;
	private Context mContext;
	boolean earpieceMode ;
	AudioModeChangeListener modeChangeListener;
	
	public interface AudioModeChangeListener {
		void onAudioModeChanged(boolean earpiece);
		void onAudioModeApplied();
	}
	
	public SpeakerEarcapSwitcher(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Does nothing until register has stored a handler.
	 */
	final void postMessage(int msg)
	{
		if(handler != null)
		{
			handler.sendEmptyMessage(11);
		}
	}
	
	/**
	 * Allows switching only in normal mode or in an in-call mode this class set itself; for
	 * example, MODE_IN_CALL with earpieceMode false returns false, so another call's audio is left
	 * alone.
	 */
	final boolean canSwitchAudio()
	{
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getMode() == AudioManager.MODE_NORMAL || (audioManager.getMode() == AudioManager.MODE_IN_CALL && earpieceMode == true))
		{
			return true;
		}
		return false;
	}
	public final void setAudioModeChangeListener(AudioModeChangeListener audioModeChangeListener) {
		this.modeChangeListener = audioModeChangeListener;
	}

	/*
	 * 反注册传感器
	 */
	public final synchronized void unregister()
	{
		// If the earpiece is active, audio is put back to normal mode before the listener is
		// removed, so the device is not left in in-call mode.
		if(this.registerInfo != null)
		{
			if(earpieceMode)
			{
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(false);
				earpieceMode = false;
			}
			this.sensorManager.unregisterListener(this.registerInfo.getListener(), this.registerInfo.getSensor());
			this.registerInfo.clear();
			this.registerInfo = null;
		}

	}
	
	/*
	 * 注册传感器
	 */
	public final synchronized SensorRegisterInfo register(Handler handler)
	{
		// Dropping any earlier registration first keeps at most one listener active.
		unregister();
		// Stored before the check so that the refusal below can reach the caller's handler.
		this.handler = handler;
		if(!canSwitchAudio())
		{
			postMessage(11);
			return null;
		}
		this.sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if(proximitySensor != null)
		{
			proximitySensor.getMaximumRange();
		}
		SensorEventListener proximityListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				float distance = event.values[0];
				
				if (distance < 0)
				{
					// negative readings are ignored
				}
				else {
					// The near threshold is the sensor's maximum range capped at 1; with a maximum
					// of 5, a reading of 0 selects the earpiece and a reading of 5 selects the
					// speaker.
					float proximityThreshold = event.sensor.getMaximumRange() <= 1 ? event.sensor.getMaximumRange() : 1;
					if (distance < proximityThreshold)
					{
						// earpiece
						if(!canSwitchAudio())
						{
							postMessage(11);
							return;
						}							
						// mAudioManager is assigned only after a successful registration; until
						// then readings change nothing.
						if (mAudioManager != null) {
							// onAudioModeChanged runs before the mode change and
							// onAudioModeApplied after it.
							if (modeChangeListener != null) {
								modeChangeListener.onAudioModeChanged(true);
							}
							mAudioManager.setMode(AudioManager.MODE_IN_CALL);
							if (modeChangeListener != null) {
								modeChangeListener.onAudioModeApplied();
							}
							mAudioManager.setSpeakerphoneOn(false);
							earpieceMode = true;
						}
					}
					else
					{
						if(!canSwitchAudio())
						{
							postMessage(11);
							return;
						}	
						//speaker
				        if (mAudioManager != null) {
							if (modeChangeListener != null) {
					        	modeChangeListener.onAudioModeChanged(false);
							}
							mAudioManager.setMode(AudioManager.MODE_NORMAL);
							if (modeChangeListener != null) {
								modeChangeListener.onAudioModeApplied();
							}
							mAudioManager.setSpeakerphoneOn(false);
					        earpieceMode = false;
						}
					}
				}
			}
		};
		if(proximitySensor == null)
		{
			return null;
		}
		// If registration fails, registerInfo stays null and null is returned.
		if(sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL))
		{
			this.registerInfo = new SensorRegisterInfo(Sensor.TYPE_PROXIMITY, SensorManager.SENSOR_DELAY_NORMAL, proximitySensor, proximityListener, null, this.handler);
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return this.registerInfo;
	}
}
