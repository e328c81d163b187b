/*
 * Plays audio clips that a companion data task places in a blocking queue, and reports state
 * changes to a listener. run() is the worker loop: it takes each queued item, records its file
 * path and calls startPlayerAt. startPlayerAt posts all MediaPlayer work onto the shared static
 * handler, so setup, progress ticks and player callbacks run on one looper thread. Each new item
 * replaces the current player and carries on from its position. A timer drives progress reports,
 * and on completion the player either restarts from an estimated position or ends playback.
 */
package com.meltavex.mobile.android.audio.task;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.meltavex.mobile.android.audio.base.FileCacheProvider;
import com.meltavex.mobile.android.audio.sensor.SpeakerEarcapSwitcher;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundMediaPlayTask implements SpeakerEarcapSwitcher.AudioModeChangeListener,
                                           MyService.ServiceTask {

    /**
     * Progress timer; startPlayerAt creates one only while this is null.
     */
    Timer tickTask;

    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that
     * initialises this class; each player setup and every tick runs there.
     */
    static final Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set by cancel() and polled by isCancelledOrInterrupted between the blocking steps of run().
     */
    private boolean cancelled = false;
    SoundMediaDataTask dataTask;
    String path;
    SoundMediaPlayTaskListener listener;
    /**
     * Set when a FINISH item is taken; run() exits on its next pass, and only from then on does
     * startPlayerAt report a failed setup as an error.
     */
    boolean finished = false;
    /**
     * Timer period in milliseconds, also the step that advances playedPosition at the end and the
     * margin in the completion test.
     */
    int progressIntervalMs = 501;
    MediaPlayer mediaPlayer;
    /**
     * Estimated position in ms as of the last tick, paired with lastTickTime, that tick's
     * wall-clock time; both reset to 0 when a new timer starts.
     */
    int playedPosition = 0;
    long lastTickTime = 0;
    /**
     * Changed only through pause() and resume(), never by audio route switches.
     */
    boolean paused = false;

    public final void setDataTask(final SoundMediaDataTask dataTask) {
        this.dataTask = dataTask;
    }

    public final void setListener(final SoundMediaPlayTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAudioModeChanged(final boolean earcapMode) {
        // A route switch pauses the player only if the user has not paused it, and a switch to the
        // earpiece also rewinds it to the start; paused is left unchanged so onAudioModeApplied
        // knows whether to resume.
        if (!this.paused) {
            this.pausePlayer(false);
            if (earcapMode && this.mediaPlayer != null) {
                this.mediaPlayer.seekTo(0);
            }
        }
    }

    @Override
    public final void onAudioModeApplied() {
        if (!this.paused) {
            this.resumePlayer(false);
        }
    }

    @Override
    public final void cancel() {
        // The player is stopped but not released; run() sees the flag at its next checkAndStop and
        // sends onStop.
        this.cancelled = true;
        if (this.tickTask != null) {
            this.tickTask.cancel();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
        }
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void pause() {
        pausePlayer(true);
    }

    public final void resume() {
        resumePlayer(true);
    }

    /**
     * Passes the code to the listener when one is set, then sends onStop in either case.
     */
    final void reportError(final int code) {
        if (this.listener == null) {
            this.notifyStop();
        } else {
            this.listener.onError(code);
            this.notifyStop();
        }
    }

    /**
     * Replaces any current player with a fresh one over the cached file at path. A time above 0
     * seeks there; otherwise playback continues where the released player was, so a new queued
     * item does not restart the clip.
     */
    final void startPlayerAt(final int time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int lastSeek = 0;
                if (mediaPlayer != null) {
                    try {
                        // Read before release, because the old player cannot be queried
                        // afterwards; a player in a bad state leaves lastSeek at 0.
                        lastSeek = mediaPlayer.getCurrentPosition();
                        mediaPlayer.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        // The timer is cleared so that a restarted player gets a fresh one.
                        if (tickTask != null) {
                            tickTask.cancel();
                            tickTask = null;
                        }
                        // Adds the time since the last tick to the last known position. Example:
                        // with playedPosition 3000 and the last tick 200 ms ago, this gives 3200.
                        // With a duration of 10000, 3000 + 501 < 10000, so playback restarts at
                        // 3200; with a duration of 3400, the completion is treated as the real
                        // end.
                        int nextPosition = playedPosition + (int) (System.currentTimeMillis()
                                - lastTickTime);
                        // Completed before the known end: restart from the estimated position.
                        if (playedPosition + progressIntervalMs < mp.getDuration()) {
                            startPlayerAt(nextPosition);
                        } else {
                            notifyStop();
                            if (dataTask != null) {
                                dataTask.reset();
                            }
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                        if (listener != null) {
                            listener.onPlayStateChanged();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(final MediaPlayer arg0, final int arg1, final int arg2) {
                        // Returning true marks the error handled, so MediaPlayer does not also
                        // call the completion listener.
                        notifyStop();
                        if (dataTask != null) {
                            dataTask.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        reportError(1);
                        return true;
                    }
                });
                try {
                    FileInputStream fiStream = null;
                    // The clip comes from the data task's cache provider by path; with no provider
                    // or no cached stream, the new player is dropped without any report.
                    final FileCacheProvider cp = SoundMediaPlayTask.this.dataTask != null
                            ? SoundMediaPlayTask.this.dataTask.getCacheProvider() : null;
                    if (cp != null) {
                        fiStream = (FileInputStream) cp.read(SoundMediaPlayTask.this.path);
                    }
                    if (fiStream == null) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        return;
                    }
                    mediaPlayer.setDataSource(fiStream.getFD());
                    fiStream.close();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Prepared synchronously, so the seek and start below act on a ready player.
                    mediaPlayer.prepare();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Before the FINISH item, a failed setup is not reported; the player is
                    // dropped, and a later queued item gets another attempt.
                    if (finished) {
                        notifyStop();
                        reportError(1);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    return;
                }
                if (time > 0) {
                    mediaPlayer.seekTo(time);
                } else {
                    if (lastSeek > 0) {
                        mediaPlayer.seekTo(lastSeek);
                    }
                }
                // A timer kept from an earlier player is reused, so position tracking carries on
                // across replacements; only a new timer resets the estimate.
                if (tickTask == null) {
                    playedPosition = 0;
                    lastTickTime = 0;
                    if (tickTask == null) {
                        tickTask = new Timer();
                    } else {
                        tickTask.cancel();
                        tickTask = new Timer();
                    }
                    // Fires at once and then every progressIntervalMs on the timer thread, handing
                    // each tick to the handler so it runs on the player's thread.
                    tickTask.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (mediaPlayer == null) {
                                            return;
                                        }
                                        // When the player reports its end position, that position
                                        // stops moving, so the estimate advances one interval per
                                        // tick; otherwise it follows the player.
                                        if (mediaPlayer.getCurrentPosition()
                                                == mediaPlayer.getDuration()) {
                                            playedPosition = playedPosition + progressIntervalMs;
                                        } else {
                                            playedPosition = mediaPlayer.getCurrentPosition();
                                        }
                                        lastTickTime = System.currentTimeMillis();
                                        if (playedPosition < mediaPlayer.getDuration()) {
                                            if (listener != null && !paused) {
                                                // Reports whole seconds: 2507 ms becomes 2 through
                                                // integer division before it widens to float.
                                                listener.onProgress(playedPosition / 1000);
                                            }
                                        } else {
                                            // Ticks stop once the estimate reaches the duration.
                                            tickTask.cancel();
                                        }
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 0, progressIntervalMs);
                }
                mediaPlayer.start();
            }
        });
    }

    /**
     * userChoice separates user pauses, which set paused, from route-switch pauses, which leave it
     * alone; with no player nothing happens.
     */
    private void pausePlayer(final boolean userChoice) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            if (userChoice) {
                this.paused = true;
            }
        }
    }

    private void resumePlayer(final boolean userChoice) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            if (userChoice) {
                this.paused = false;
            }
        }
    }

    private boolean isCancelledOrInterrupted() {
        // Thread.interrupted clears the interrupt flag as it reads it. The 1 ms sleep lets an
        // interrupt that arrives now surface as InterruptedException, which also counts.
        boolean interrupted = Thread.interrupted();
        if (interrupted) {
            return true;
        }
        if (this.cancelled) {
            return true;
        }
        try {
            Thread.sleep(1);
        } catch (final InterruptedException e) {
            interrupted = true;
            e.printStackTrace();
        }
        return interrupted;
    }

    /**
     * Check whether this task is cancelled or interrupted. If yes, notify the
     * listener.
     * 
     * @return true if it's cancelled or interrupted, false otherwise
     */
    private boolean checkAndStop() {
        if (this.isCancelledOrInterrupted()) {
            this.notifyStop();
            return true;
        }
        return false;
    }

    final void notifyStop() {
        if (this.listener != null) {
            this.listener.onStop();
        }
    }

    @Override
    public void run() {
        // onPreparing and onStart fire once per run of items; the flag clears when the loop finds
        // nothing queued and nothing playing.
        boolean preparingReported = false;
        LinkedBlockingQueue<SoundMediaDataTask.SoundMediaData> queue = null;
        try {
            queue = dataTask != null ? dataTask.getQueue() : null;
            while (!this.checkAndStop()) {
                if (finished) {
                    return;
                }
                if ((queue == null || queue.isEmpty())
                        && (this.mediaPlayer == null || !this.mediaPlayer.isPlaying())) {
                    if (this.listener != null && !paused) {
                        this.listener.onBuffering();
                    }
                    preparingReported = false;
                }
                if (this.checkAndStop()) {
                    return;
                }
                // Blocks until the data task supplies an item; an interrupt while waiting goes to
                // the catch and sends onStop.
                final SoundMediaDataTask.SoundMediaData sd = queue.take();
                if (this.checkAndStop()) {
                    return;
                }
                if (!preparingReported) {
                    if (this.listener != null) {
                        this.listener.onPreparing();
                    }
                    if (this.listener != null) {
                        this.listener.onStart();
                    }
                    preparingReported = true;
                }
                if (sd == null) {
                    return;
                }
                // ERROR reports the item's code and ends the loop. FINISH marks the last item but
                // still plays it, and the next pass then returns.
                switch (sd.flag) {
                    case ERROR:
                        this.reportError(sd.code);
                        this.notifyStop();
                        return;

                    case FINISH:
                        finished = true;
                        break;
                }
                this.path = sd.url;
                if (this.checkAndStop()) {
                    return;
                }
                // Only posts the setup, then loops straight back to take the next item without
                // waiting for this one to play.
                this.startPlayerAt(0);
                if (this.checkAndStop()) {
                    return;
                }
            }
        } catch (final InterruptedException e) {
            this.notifyStop();
        }
    }

    /**
     * Called from run()'s thread and from the handler thread; onProgress receives whole seconds.
     */
    public interface SoundMediaPlayTaskListener {
        void onPreparing();

        void onBuffering();

        void onStart();

        void onStop();

        void onProgress(float progress);

        void onPlayStateChanged();

        void onError(int errCode);
    }
}
