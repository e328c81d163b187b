/*
 * Plays a recorded voice clip through a chosen sound effect and shows its remaining time. play
 * hands the file, effect and start percentage to SoundFilterHelper, whose listener writes the
 * processed audio to the shared AudioTrackManager and posts time and progress updates to the UI
 * thread while the playing flag is set. Finish, error and stop all route to onPlayEnd, which
 * resets the position, state and audio focus and notifies the caller's listener. Taps toggle play
 * and pause by the current PlayState, a proximity sensor runs while audio is produced, and a
 * permanent loss of audio focus pauses playback.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.meltavex.mimi.android.soundrecord.AudioTrackManager;
import com.meltavex.mimi.android.soundrecord.Effect;
import com.meltavex.mimi.android.soundrecord.EffectManager;
import com.meltavex.mimi.android.soundrecord.ProximitySensor;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper$FilterCreationException;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper$OnProgressListener;
import com.meltavex.mimi.android.view.VoicePlayerView;
import com.meltavex.mobile.android.utils.AppInfo;

import java.io.FileNotFoundException;

public class PublishVoicePlayerView extends VoicePlayerView implements OnClickListener{
    /**
     * Session of the shared AudioTrackManager, handed to the SoundFilterHelper created in init.
     */
    private int audioSessionId = 0;
    /**
     * Clip length as returned by filterFileAsync; it is divided by 1000 for the seconds shown, so
     * it is in milliseconds.
     */
    int duration;
    /**
     * Position reached so far, as a percentage; play restarts processing from it and onPlayEnd
     * sets it back to 0.
     */
    int curPlayPercentage;
    
    private SoundFilterHelper soundFilter;
    private Effect voiceEffect;
    private String voicePath;

    PublishVoicePlayerView.OnPublishVoicePlayListener playListener;
    
    /**
     * Set by play and cleared by onPlayEnd; posted progress updates are applied only while it is
     * true.
     */
    boolean playing = false;
    
    ProximitySensor proximitySensor;

    public PublishVoicePlayerView(Context context) {
        super(context);
        init(context);
    }

    public PublishVoicePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
	public PublishVoicePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Callbacks from SoundFilterHelper; their view updates are wrapped in post so they run on the
     * UI thread.
     */
    private SoundFilterHelper$OnProgressListener progressListener = new SoundFilterHelper$OnProgressListener() {
        @Override
        public final void onProgress(final int percentage, byte[] audioFingerprint, int audioFingerprintLength) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (playing) {
                        curPlayPercentage = percentage;
                        // Elapsed milliseconds for the reported percentage, e.g. 7400 * 50 / 100 =
                        // 3700.
                        int passTime = duration*curPlayPercentage/100;

                        //更新当前时间
                        int lastTime = duration - passTime;
                        // While the remaining time still falls in the same whole second as the
                        // total, it is truncated to match the value play set: duration 7600 at 1
                        // percent leaves 7524, shown as 7 rather than 8. Later it is rounded:
                        // duration 7400 at 50 percent leaves 3700, shown as 4.
                        if (lastTime/1000 == duration/1000) {
                            setCurrentTime(lastTime/1000);
                        } else {
                            setCurrentTime(Math.round(lastTime/1000f));
                        }
                        if (playListener != null) {
                            playListener.onPlayProgress(percentage);
                        }
                    }
                }
            });
            // The audio chunk is written on the callback's own thread right away, while the
            // display update above waits in the UI queue.
            AudioTrackManager.getInstance().write(audioFingerprint, 0, audioFingerprintLength);
        }

        @Override
        public final void onStart() {
            // The track is prepared before any chunk arrives; the sensor is created on demand
            // because pauseSensor discards it after each run.
            AudioTrackManager.getInstance().prepare();
            if (proximitySensor == null && getContext() != null) {
                proximitySensor = new ProximitySensor(getContext());
            }
            if (proximitySensor != null) {
                proximitySensor.resume();
            }
        }

        @Override
        public final void onFinish() {
            // Finish and error behave alike: they free the track and sensor now, then end
            // playback on the UI thread.
            AudioTrackManager.getInstance().release();
            pauseSensor();
            post(new Runnable() {
                @Override
                public void run() {
                    onPlayEnd();
                }
            });
        }
        
        @Override
        public final void onError() {
            AudioTrackManager.getInstance().release();
            pauseSensor();
            post(new Runnable() {
                @Override
                public void run() {
                    onPlayEnd();
                }
            });
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only permanent focus loss pauses; transient losses and focus gain are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause();
            }
        }
    };
    
    public final void setPlayListener(PublishVoicePlayerView.OnPublishVoicePlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Common end path for finish, error and stop: resetting the percentage makes the next play
     * start from the beginning.
     */
    final void onPlayEnd() {
        playing = false;
        curPlayPercentage =  0;

        setPlayState(PlayState.INIT);
        abandonFocus();
        if (playListener != null) {
            playListener.onPlayEnd();
        }
    }
    
    private void stopProcessing() {
        // Processing and the sensor are only touched when the filter reports it is playing.
        if (soundFilter != null && soundFilter.isPlaying()) {
            soundFilter.stopProcessing();
            pauseSensor();
        }
    }
    
    /**
     * Pausing also releases the sensor and drops the reference, so onStart builds a new one for
     * the next run.
     */
    final void pauseSensor() {
        if (proximitySensor != null) {
            proximitySensor.pause();
        }
        releaseSensor();
    }

    private void releaseSensor() {
        if(proximitySensor != null){
            proximitySensor.release();
            proximitySensor = null;
        }
    }
    
    /**
     * Passes the same listener object used in play's focus request, which is how that request is
     * matched when focus is given up.
     */
    private void abandonFocus() {
        ((AudioManager)AppInfo.getAppContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
    }
    
    private void init(Context context) {
        setOnClickListener(this);

        // The filter is tied to the audio session of the shared track, and the effect starts as
        // the default one until setVoiceEffect replaces it.
        audioSessionId = AudioTrackManager.getInstance().getAudioSessionId();
        soundFilter = new SoundFilterHelper(context, audioSessionId);

        String effectName = EffectManager.getInstance().getDefaultEffectName();
        voiceEffect = EffectManager.getInstance().getEffect(effectName);
    }

    
    /**
     * prepare and release act on the single AudioTrackManager shared by every instance, so they
     * need no view.
     */
    public static void prepare() {
        AudioTrackManager.getInstance().prepare();
    }

    public static void release() {
        AudioTrackManager.getInstance().release();
    }

    public final void setVoiceEffect(Effect voiceEffect) {
        this.voiceEffect = voiceEffect;
    }

    public final void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }
    
    /**
     * Restores the default effect, clears the path and zeroes the duration, so play starts no
     * filtering until setVoicePath is called again.
     */
    public final void resetVoice() {
        String effectName = EffectManager.getInstance().getDefaultEffectName();
        voiceEffect = EffectManager.getInstance().getEffect(effectName);
        voicePath = null;
        duration = 0;
    }
    
    @Override
    public void onClick(View view) {
        PlayState playState = getPlayState();
        // INIT and PAUSE start or resume playback, and PLAYING and LOADING pause it; any other
        // state ignores the tap.
        switch (playState) {
        case INIT:
            play();
            break;

        case PLAYING:
            pause();
            break;

        case PAUSE:
            play();
            break;

        case LOADING:
            pause();
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The sensor is released when the view leaves the window, even if playback did not end.
        releaseSensor();
    }

    public final void pause() {
        // pause keeps curPlayPercentage, so the next play resumes where the last progress callback
        // left off.
        stopProcessing();
        setPlayState(PlayState.PAUSE);
        abandonFocus();
        if (this.playListener != null) {
            PublishVoicePlayerView.OnPublishVoicePlayListener listener = this.playListener;
        }
    }

    public final void play() {
        playing = true;
        int percentage = this.curPlayPercentage;
        // Processing only starts when both an effect and a path are set; otherwise, or if the
        // filter throws, duration keeps its earlier value.
        if (voiceEffect != null && voicePath != null) {
            try {
                // The saved percentage is passed as the start point, and the call returns the clip
                // length.
                duration = soundFilter.filterFileAsync(voiceEffect, voicePath, percentage, progressListener);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SoundFilterHelper$FilterCreationException e) {
                e.printStackTrace();
            }
        }
        setDuration(duration/1000);
        // On a fresh start the countdown shows the full length; on resume the next progress
        // callback sets it.
        if (this.curPlayPercentage == 0) {
            setCurrentTime(duration/1000);
        }
        // Audio focus is requested after the state changes, and focusListener pauses on a
        // permanent loss.
        setPlayState(PlayState.PLAYING);
        ((AudioManager)AppInfo.getAppContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (this.playListener != null) {
            PublishVoicePlayerView.OnPublishVoicePlayListener listener = this.playListener;
        }
    }

    public final void stop() {
        // Stops processing, then runs the end path so the position returns to the start and the
        // listener's onPlayEnd fires.
        stopProcessing();
        onPlayEnd();
    }

    /**
     * Caller callbacks: progress arrives as a percentage on the UI thread while playing, and the
     * end arrives after finish, error or stop.
     */
    public interface OnPublishVoicePlayListener{
        public void onPlayProgress(int percentage);
        public void onPlayEnd();
    }
}
