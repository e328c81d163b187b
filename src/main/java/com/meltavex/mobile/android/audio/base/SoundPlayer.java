/*
 * Plays one sound at a time through a shared instance. play builds a data task, given the cache
 * provider, plus a play task linked to it, and runs each on its own MyService. Callback objects
 * turn task events into the state field and calls on the listeners from the latest play. Audio
 * focus is requested on start or resume and abandoned on pause or stop; losing focus pauses when
 * autoResume is set and stops otherwise.
 */
package com.meltavex.mobile.android.audio.base;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.meltavex.mobile.android.audio.sensor.SpeakerEarcapSwitcher;
import com.meltavex.mobile.android.audio.task.MyService;
import com.meltavex.mobile.android.audio.task.SoundMediaDataTask;
import com.meltavex.mobile.android.audio.task.SoundMediaPlayTask;
import com.meltavex.mobile.android.utils.AppMethods;

public class SoundPlayer
{
	private static SoundPlayer instance;
	/**
	 * Identity of the sound last passed to play; cleared by stop and compared by play and
	 * isCurrent.
	 */
	String currentUrl;
	private SoundMediaPlayTask playTask;
	private MyService playService;
	private MyService dataService;
	SoundPlayer$SoundPlayErrorListerner errorListener;
	SoundPlayer$SoundPlayListerner playListener;
	// 设定声音停止后是否自动从断点继续
	boolean autoResume = false;
	SoundPlayer$State state = SoundPlayer$State.FINISHED;

	VoiceStatusStatiticsListener statisticsListener;

	SpeakerEarcapSwitcher speakerSwitcher;

	private static Context mContext;
	private FileCacheProvider cacheProvider;

	/**
	 * Each call replaces the static context, but only the first call builds the cache and speaker
	 * switcher, so that context must be non-null.
	 */
	public static SoundPlayer getInstance(Context context)
	{
		mContext = context;
		if(instance == null)
			instance = new SoundPlayer();
		return instance;
	}

	private SoundPlayer()
	{
		cacheProvider = AudioCacheFactory.getCache(mContext);
		
		speakerSwitcher = new SpeakerEarcapSwitcher(
				mContext);
		if(dataService != null){
			dataService.cancel();
		}
		if(playService != null){
			playService.cancel();
		}
		// Loading and playback run on separate services so that stop can cancel both.
		dataService = new MyService();
		playService = new MyService();
	}

	final void togglePause(String url)
	{
		// Does nothing before the first play. The task is paused or resumed either way, but the
		// state, audio focus and listener call change only when a playListener is set.
		if ((this.playTask != null))
		{
			if (this.playTask.isPaused()) {
				this.playTask.resume();
				if (playListener != null) {
					this.state = SoundPlayer$State.PLAYING;
					requestAudioFocus2();
					playListener.onResume();
				}
				return;
			}
			else {
				this.playTask.pause();
				if (playListener != null) {
					this.state = SoundPlayer$State.SUSPENDED;
					abandonAudioFocus3();
					playListener.onSuspend(url);
				}
				return;
			}
		}		
	}

	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener()
    {
            @Override
            public void onAudioFocusChange(int flag)
            {
                    switch (flag)
                    {
                    	// Only a full focus loss is handled; other focus changes are ignored.
                    	case AudioManager.AUDIOFOCUS_LOSS:{
                    		// With autoResume set, the sound is paused (or resumed if already
                    		// paused) instead of stopped.
                    		if (SoundPlayer.this.autoResume) {
                    			SoundPlayer.this.togglePause(SoundPlayer.this.currentUrl);
                    			return;
                    		}
                            SoundPlayer.this.stop();
                            break;
                    	}
                    }
            }
    };
    
    private void abandonAudioFocus3()
    {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(focusListener);
    }
    
    private void requestAudioFocus2()
    {
    		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    }
	                                    

	public final void setAutoResume(boolean value)
	{
		this.autoResume = value;
	}

	public final synchronized void play(String text, String url, SoundPlayer$SoundPlayListerner listener, SoundPlayer$SoundPlayErrorListerner errorLis, VoiceStatusStatiticsListener listerner2) {
		// Returns silently when AppMethods.canPlayAudio refuses; an empty text is treated as a
		// caller error.
		if (!AppMethods.canPlayAudio(mContext))
			return;

		if (TextUtils.isEmpty(text))
		{
			throw new IllegalStateException("error parram!");
		}

		// A new or empty url starts fresh playback. The same url again toggles pause when
		// autoResume is set and otherwise stops, so playing the current sound twice acts as a
		// stop.
		if ((TextUtils.isEmpty(url)) || (!url.equals(this.currentUrl))) {
			// Stopping first notifies the old listener with the old url before the listeners are
			// replaced below.
			stop();
			this.currentUrl = url;
			this.speakerSwitcher.register(null);
			requestAudioFocus2();
			this.errorListener = errorLis;
			this.playListener = listener;
			this.statisticsListener = listerner2;
	
			SoundMediaDataTask srcProvider = new SoundMediaDataTask(mContext, cacheProvider);
			// The data task receives text, not url; url only identifies the sound for the
			// same-sound check and for callbacks.
			srcProvider.setUrl(text);
			SoundPlayer$DataProviderListener loadListener = new SoundPlayer$DataProviderListener(this, (byte) 0);
			
			srcProvider.setListener(loadListener);
			this.playTask = new SoundMediaPlayTask();
			this.playTask.setDataTask(srcProvider);
			
			SoundPlayer$SoundMediaPlayListener loadListener2 = new SoundPlayer$SoundMediaPlayListener(this);
			this.playTask.setListener(loadListener2);		
			
			// The play task is registered to hear audio mode changes from the speaker switcher.
			speakerSwitcher.setAudioModeChangeListener(this.playTask);
			// Both tasks are started only after they are linked and given their listeners.
			dataService.start(srcProvider);
			playService.start(this.playTask);
		}
		else if (autoResume) {
			togglePause(url);
		}
		else {
			stop();
		}
	}
	
	public final boolean isCurrent(String url){
		return this.currentUrl != null && this.currentUrl.equals(url);
	}

	public final SoundPlayer$State getState() {
		return this.state;
	}

	public final void stop()
	{
		if (this.playListener != null)
		{
			// onStop receives the url before it is cleared below.
			this.playListener.onStop(this.currentUrl);
		}
		speakerSwitcher.unregister();
		this.currentUrl = null;
		
		if(dataService != null){
			dataService.cancel();
		}
		if(playService != null){
			playService.cancel();
		}

		// Focus is released last, after both services are cancelled.
		abandonAudioFocus3();
	}

}
