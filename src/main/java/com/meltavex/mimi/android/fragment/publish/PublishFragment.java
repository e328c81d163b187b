/*
 * Drives a screen for composing either a text post over a background, taken from a palette or from
 * a picked photo, or a voice post that is recorded, previewed through a selectable effect filter
 * and sent. Gestures on the square layout cycle palettes or darken the photo. SoundRecorder
 * reports recording events to mHandler, and SoundFilterHelper streams filtered audio into
 * AudioTrackManager while its progress is posted back to mHandler. All post data gathers in the
 * shared publishData model, which the publish menu item hands to PublishManager; the outcome
 * returns through the observer callbacks. Switching modes resets the other mode's state and
 * deletes any recorded PCM file.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.SmartFragment;
import com.meltavex.mimi.android.app.MimiApplication;
import com.meltavex.mimi.android.fragment.publish.VoicePlayerView.PlayState;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.locate.BaseLocationImpl;
import com.meltavex.mimi.android.locate.BaseLocationImpl.LocateStatusListener;
import com.meltavex.mimi.android.locate.LocationCache;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.soundrecord.AudioTrackManager;
import com.meltavex.mimi.android.soundrecord.EffectManager;
import com.meltavex.mimi.android.soundrecord.ProximitySensor;
import com.meltavex.mimi.android.soundrecord.SoundFileUtils;
import com.meltavex.mimi.android.soundrecord.SoundFileUtils.SdcardNotAvailableException;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper$FilterCreationException;
import com.meltavex.mimi.android.soundrecord.SoundFilterHelper$OnProgressListener;
import com.meltavex.mimi.android.soundrecord.SoundRecorder;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mimi.android.utils.SettingManager;
import com.meltavex.mobile.android.img.recycling.BaseImageLoadingListener;
import com.meltavex.mobile.android.img.recycling.FailReason;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Random;

/**
 * The fragment implements the click, filter-grid, publish-observer and record-button interfaces
 * itself, so every listener registered in onCreateView routes back to the methods below.
 */
public class PublishFragment extends SmartFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PublishManager.PublishLogicObserver, TouchingRecordButton.OnTouchRecordListener {
    /**
     * Event codes carried in msg.obj of the messages that SoundRecorder sends to mHandler;
     * handleMessage also reacts to the literal codes -3 and -2.
     */
    private static final int EVENT_RECORD_SYNC = 1;
    private static final int EVENT_RECORD_STOPPED = 3;
    private static final int EVENT_RECORD_ERROR = -1;

    /**
     * Recording limit in whole seconds. handleMessage marks the timer from ten seconds before it
     * and ends the recording when the elapsed-seconds count reaches it.
     */
    private static final int MAX_RECORD_TIME = 90;

    /**
     * Fade timing of the background hint in milliseconds: the hint stays fully visible for the
     * offset and then fades over the duration, so it is gone about 1.5 s after being shown.
     */
    private static final int FADE_OUT_ANIMATION_DURATION = 500;
    private static final int FADE_OUT_ANIMATION_OFFSET = 1000;
    /**
     * Delay in milliseconds before the one-time grid resize scheduled in onStart runs.
     */
    private static final int DELAY_TIME = 1000;

    /**
     * Sentinel coordinates meaning "no location yet"; 255 lies outside any real latitude (±90) or
     * longitude (±180). onViewCreated starts a location lookup while either field holds it, and
     * uses it as the default when restoring saved state.
     */
    private static final float LATITUDE_INVALID_VALUE = 255;
    private static final float LONGITUDE_INVALID_VALUE = 255;

    private AutoAttachRecyclingImageView backgroundImage;
    private ImageButton photoButton;
    private ImageButton shuffleButton;
    private View backgroundMask;
    private TextWatcher mTextWatcher;
    private GestureDetector gestureDetector;
    private PublishSquareLayout squareLayout;
    private ActionBar mActionBar;
    private AudioManager mAudioManager;

    private TextView hintText;
    private View guideMaskView;
    private View guideTextView;
    private View firstGuideView;
    private View secondGuideView;
    private View nextGuideButton;
    private View closeGuideButton;

    /**
     * Built once in onCreateView and shared by the back key and the home button, which both check
     * isShowing before showing it so it is never opened twice.
     */
    private AlertDialog discardDialog;

    TextView recordTip;
    HorizontalScrollView filterScroll;
    private GridView filterGrid;
    private VoiceFilterAdapter filterAdapter;
    private int gridSpacing;
    private int gridItemWidth;
    private View recordPanel;
    View recordingPrompt;

    private PublishBottomBoardLayout bottomBoard;

    /**
     * Set the first time onStart runs and never cleared, so the delayed grid resize is scheduled
     * only once per fragment instance.
     */
    private boolean gridLayoutPending = false;

    /**
     * Shown while a publish request is in flight; its touch listener swallows touches, and the
     * back and home handlers read its visibility to skip the discard prompt.
     */
    View touchBlocker;
    private FrameLayout rootView;

    MenuItem publishMenuItem;
    ImageButton modeButton;

    private EffectManager effectManager;

    private TouchingRecordButton recordButton;

    private SoundRecorder soundRecorder;

    PublishManager publishManager;

    BaseLocationImpl locator;

    EditText contentEdit;

    /**
     * True while a user photo is the background; it switches gestures from palette flings to
     * darkness scrolls and hides the shuffle button.
     */
    boolean hasPhoto = false;

    private String selectedFilterId;

    VoicePlayerView voicePlayerView;

    ProgressBar recordProgressBar;
    ProgressBar playProgressBar;
    TextView timeText;
    TextView dimHint;

    /**
     * Assigned only in setPublishMode; enterVoiceMode resets the voice UI without touching this
     * field, so it relies on the mode already being VOICE or being set just before.
     */
    private PublishMode publishMode = PublishMode.TEXT;

    /**
     * Single mutable model shared by all handlers: content, palette id, photo path and darkness,
     * voice file path, filter effect, feed type and coordinates all land here and go as a whole to
     * PublishManager.publish.
     */
    PublishDataModel publishData = new PublishDataModel();

    /**
     * Palette ids run from 1 to this value; id 0 is not a palette, and showBackgroundHint treats 0
     * as the request for the darkness hint.
     */
    private static final int MAX_PALETTE_ID = 30;

    /**
     * True when the trimmed content is empty; together with hasRecording it decides whether the
     * publish item is shown and whether leaving asks for confirmation.
     */
    boolean textEmpty = true;

    /**
     * Set when a recording of at least one whole second stops; cleared by setPublishMode(TEXT) and
     * enterVoiceMode.
     */
    boolean hasRecording = false;

    /**
     * Whole seconds elapsed in the current recording; reset to 0 in onRecordStart and only raised
     * by sync events.
     */
    int recordSeconds = 0;

    private SoundFilterHelper soundFilterHelper;
    private int audioBufferSize = 0;

    /**
     * Set by startPlayback and cleared by finishPlayback; the progress runnable updates the player
     * only while it is true.
     */
    boolean playing = false;

    /**
     * Alpha 0–255 of the black mask over a photo background: 77 when a photo is set, moved by
     * scrolls, and copied into publishData.externalImageAlpha on publish.
     */
    int overlayAlpha = 0;

    /**
     * Length of the filtered audio in milliseconds as returned by filterFileAsync; divided by 1000
     * for the seconds shown on the player.
     */
    int filteredDuration;

    /**
     * Last playback progress, 0–100; pausePlayback keeps it so startPlayback resumes there, and
     * finishPlayback resets it to 0.
     */
    int curPlayPercentage;

    /**
     * Created lazily in progressListener.onStart; pauseProximitySensor and onDestroyView release
     * it and set it back to null.
     */
    ProximitySensor proximitySensor;

    // 处理录音器发来的录音事件
    Handler mHandler = new Handler() {
        // Only messages whose what equals the recorder observer id are handled. The event code
        // travels in msg.obj; for sync events arg1 is the input level and arg2 the elapsed
        // milliseconds.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case R.id.soundrecord_recorder_notifyhandler_observer:
                    Integer recordEvent = (Integer) msg.obj;
                    // A message without an event code is ignored.
                    if (recordEvent == null) {
                        break;
                    }
                    switch (recordEvent) {
                        // Codes -3 and -2 are handled like EVENT_RECORD_ERROR: each only stops the
                        // recorder through onRecordEnd.
                        case -3:
                            onRecordEnd();
                            break;
                        case EVENT_RECORD_SYNC:
                            int strength = msg.arg1;
                            // Elapsed milliseconds are truncated to whole seconds, e.g. 2999 ms
                            // gives 2.
                            int time = msg.arg2 / 1000;
                            // The label and the limit check run only when a new whole second is
                            // reached; further sync messages within the same second only refresh
                            // the level bar.
                            if (time > recordSeconds) {
                                recordSeconds = time;
                                String timeStr = null;
                                // Builds mm:ss by hand. Since recording stops at 90 s the minute
                                // part never exceeds 1, e.g. 7 gives "00:07", 42 gives "00:42", 65
                                // gives "01:05" and 75 gives "01:15".
                                if (recordSeconds < 10) {
                                    timeStr = "00:0" + recordSeconds;
                                } else if (recordSeconds < 60) {
                                    timeStr = "00:" + recordSeconds;
                                } else if (recordSeconds % 60 < 10) {
                                    timeStr = "01:0" + recordSeconds % 60;
                                } else {
                                    timeStr = "01:" + recordSeconds % 60;
                                }
                                if (timeText != null) {
                                    // From 80 s on the timer text is selected to flag the last ten
                                    // seconds; how that looks depends on the view's selected-state
                                    // styling.
                                    if (recordSeconds >= MAX_RECORD_TIME - 10) {
                                        timeText.setSelected(true);
                                    } else {
                                        timeText.setSelected(false);
                                    }
                                    timeText.setText(timeStr);
                                }
                                // Reaching 90 s stops the recorder through the same onRecordEnd
                                // that a released record button calls.
                                if (recordSeconds >= MAX_RECORD_TIME) {
                                    onRecordEnd();
                                }
                            }
                            // The level bar appears on the first sync and is set to the reported
                            // input level on every sync.
                            if (recordProgressBar != null) {
                                if (recordProgressBar.getVisibility() != View.VISIBLE) {
                                    recordProgressBar.setVisibility(View.VISIBLE);
                                }
                                recordProgressBar.setProgress(strength);
                            }
                            break;
                        case EVENT_RECORD_STOPPED:
                            // A stop before one whole second counts as too short: enterVoiceMode
                            // resets the panel and deletes the file, and a toast asks for a new
                            // recording.
                            if (recordSeconds <= 0) {
                                enterVoiceMode();
                                AppMethods.showToast("录制时间太短，请重新录制", true, true);
                            } else {
                                // Otherwise the recording becomes publishable: the mode button is
                                // selected, the filter strip replaces the recording prompt, the
                                // player shows the length and the publish item appears.
                                hasRecording = true;
                                modeButton.setSelected(true);
                                recordingPrompt.setVisibility(View.GONE);
                                filterScroll.setVisibility(View.VISIBLE);
                                filterScroll.scrollTo(0, 0);
                                recordTip.setVisibility(View.GONE);
                                voicePlayerView.setDuration(recordSeconds);
                                voicePlayerView.setVisibility(View.VISIBLE);
                                if (publishMenuItem != null) {
                                    publishMenuItem.setEnabled(true);
                                    publishMenuItem.setVisible(true);
                                }
                                // timeStamp receives the size of the PCM file in bytes
                                // (File.length), not a clock value.
                                if (!TextUtils.isEmpty(publishData.voicePcmFilePath)) {
                                    File soundFile = new File(publishData.voicePcmFilePath);
                                    publishData.timeStamp = soundFile.length();
                                }
                            }
                            break;
                        case -2:
                            onRecordEnd();
                            break;
                        case EVENT_RECORD_ERROR:
                            onRecordEnd();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks from SoundFilterHelper during preview. onProgress gets each filtered buffer,
     * writes it to the shared AudioTrackManager and posts UI updates; onError and onFinish release
     * the track and sensor and post finishPlayback.
     */
    private SoundFilterHelper$OnProgressListener progressListener = new SoundFilterHelper$OnProgressListener() {

        @Override
        public final void onProgress(final int percent, byte[] buffer, int len) {
            // UI work is posted to mHandler, the same handler that receives recorder events, while
            // the buffer itself is written right away on the calling thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (playing) {
                        curPlayPercentage = percent;
                        // Worked example: with filteredDuration 5400 ms at 50%, played time is
                        // 2700 and remaining time 2700.
                        int playedTime = filteredDuration * curPlayPercentage / 100;
                        int remainTime = filteredDuration - playedTime;
                        if (voicePlayerView != null && playProgressBar != null) {
                            // Shown seconds round up except at the start: at 0% the remaining 5400
                            // gives 5, equal to the full 5, so 5 is shown; at 50% the remaining
                            // 2700 gives 2, not equal, so 3 is shown.
                            if (remainTime / 1000 == filteredDuration / 1000) {
                                voicePlayerView.setTime(remainTime / 1000);
                            } else {
                                voicePlayerView.setTime((remainTime / 1000) + 1);
                            }
                            // The bar appears only once the player is in PLAYING state, so
                            // progress that arrives after a pause does not reveal it.
                            if (playProgressBar.getVisibility() != View.VISIBLE && voicePlayerView.getState() == PlayState.PLAYING) {
                                playProgressBar.setVisibility(View.VISIBLE);
                            }
                            playProgressBar.setProgress(curPlayPercentage);
                        }
                    }
                }
            });
            // Audio goes to the singleton AudioTrackManager, the same track that the fragment's
            // onStart and onStop initialise and release.
            AudioTrackManager.getInstance().write(buffer, 0, len);
        }

        @Override
        public final void onStart() {
            AudioTrackManager.getInstance().initAudioTrack();
            if (proximitySensor == null && getActivity() != null) {
                proximitySensor = new ProximitySensor(getActivity());
            }
            if (proximitySensor != null) {
                proximitySensor.resume();
            }
        }

        @Override
        public final void onError() {
            AudioTrackManager.getInstance().release();
            pauseProximitySensor();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    finishPlayback();
                }
            });
        }

        @Override
        public final void onFinish() {
            AudioTrackManager.getInstance().release();
            pauseProximitySensor();

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    finishPlayback();
                }
            });
        }
    };

    /**
     * Deletes a recorded file on a new thread so the file work stays off the calling thread. Every
     * caller clears publishData.voicePcmFilePath first, so no later step reuses the deleted path.
     */
    private void deleteFileInBackground(final String filePath) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SoundFileUtils.deleteFile(filePath);
            }
        });
        thread.start();
    }

    /**
     * Stores the mode and rebuilds the UI for it. TEXT stops playback, hides the voice widgets,
     * clears the text box, drops all voice data with feedType 2 and deletes the recorded file;
     * VOICE delegates to enterVoiceMode.
     */
    final void setPublishMode(PublishMode mode) {
        this.publishMode = mode;
        switch (publishMode) {
            case TEXT:
                stopAllPlayback();
                modeButton.setSelected(false);
                recordTip.setVisibility(View.GONE);
                voicePlayerView.setVisibility(View.GONE);
                playProgressBar.setVisibility(View.GONE);
                recordPanel.setVisibility(View.GONE);
                // Clearing the text fires the text watcher, which sets textEmpty and hides the
                // publish item.
                contentEdit.setText("");
                contentEdit.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);

                hasRecording = false;
                publishData.feedType = 2;
                publishData.voiceFilterEffect = null;
                publishData.voiceTimeLength = 0;
                publishData.timeStamp = 0;
                String filePath = publishData.voicePcmFilePath;
                publishData.voicePcmFilePath = null;
                deleteFileInBackground(filePath);
                break;
            case VOICE:
                enterVoiceMode();
                break;
            default:
                break;
        }
    }

    /**
     * Picks a palette id in 1..30: nextInt(31) yields 0..30, and 0 is mapped to 1, so id 1 comes
     * from two of the 31 possible values.
     */
    final void pickRandomBackground() {
        Random random = new Random();
        int i = random.nextInt(MAX_PALETTE_ID + 1);
        if (i == 0) {
            setSysFeedBackground(i + 1);
        } else {
            setSysFeedBackground(i);
        }
    }

    /**
     * Applies overlayAlpha to the black mask and shows the darkness hint, e.g. alpha 77 shows
     * "+30%" because 77·100/255 is 30 in integer division.
     */
    final void updateOverlayAlpha() {
        backgroundMask.setBackgroundColor(Color.argb(overlayAlpha, 0, 0, 0));
        showBackgroundHint(0, overlayAlpha);
    }

    /**
     * Resets the screen to a fresh voice recording: it stops playback, hides the keyboard and text
     * box, shows the record panel with a "00:00" timer, sets feedType 1, restores the default
     * filter, hides the publish item and deletes any earlier recording. Used on entering VOICE,
     * for re-recording and after a recording that was too short.
     */
    final void enterVoiceMode() {
        AppMethods.hideSoftInput(contentEdit);
        stopAllPlayback();
        modeButton.setSelected(false);
        contentEdit.setVisibility(View.GONE);
        contentEdit.setText("");
        recordTip.setVisibility(View.VISIBLE);
        voicePlayerView.setVisibility(View.GONE);
        playProgressBar.setVisibility(View.GONE);
        recordPanel.setVisibility(View.VISIBLE);
        recordingPrompt.setVisibility(View.VISIBLE);
        filterScroll.setVisibility(View.GONE);
        timeText.setText("00:00");
        timeText.setSelected(false);
        timeText.setVisibility(View.INVISIBLE);
        recordProgressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);

        hasRecording = false;
        publishData.feedType = 1;
        publishData.voiceTimeLength = 0;
        publishData.timeStamp = 0;
        // The default effect becomes both the grid selection key and the model's effect, so a
        // preview started now uses it.
        selectedFilterId = EffectManager.getInstance(getActivity()).getDefaultEffectName();
        publishData.voiceFilterEffect = EffectManager.getInstance(getActivity()).getEffect(selectedFilterId);
        // The adapter is null until setupFilterAdapter has run, which can happen later when
        // effects load on a background thread.
        if (filterAdapter != null) {
            filterAdapter.setSelectedIndex(0);
            filterAdapter.notifyDataSetChanged();
        }
        if (publishMenuItem != null) {
            publishMenuItem.setEnabled(false);
            publishMenuItem.setVisible(false);
        }
        String filePath = publishData.voicePcmFilePath;
        publishData.voicePcmFilePath = null;
        deleteFileInBackground(filePath);
    }

    /**
     * Reports false when no recorder exists, which is the case after onDestroy.
     */
    private boolean isRecording() {
        return soundRecorder != null ? soundRecorder.isRecording() : false;
    }

    /**
     * Builds the filter grid from the loaded effect list and sizes it; skipped when the fragment
     * has no activity, which can happen when this runs from the post after background loading.
     */
    final void setupFilterAdapter() {
        List list = effectManager.getEffectList();
        if (getActivity() != null) {
            filterAdapter = new VoiceFilterAdapter(getActivity(), list);
            filterAdapter.notifyDataSetChanged();
            filterGrid.setAdapter(filterAdapter);

            resetGridViewSize();
        }
    }

    /**
     * Lays all filters out in one row. Item width becomes 6/15 of the keyboard height once that is
     * known (750 px gives 300 px), else the 100 dp default from onCreate stays; grid width is
     * count × (item width + spacing), so the horizontal scroll view can scroll across it.
     */
    final void resetGridViewSize() {
        if (bottomBoard.getKeyboardHeight() > 0) {
            gridItemWidth = bottomBoard.getKeyboardHeight() * 6 / 15;
        }
        if (filterAdapter != null) {
            int count = filterAdapter.getCount();
            filterGrid.setNumColumns(count);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) filterGrid.getLayoutParams();
            param.width = count * (gridItemWidth + gridSpacing);
            filterGrid.setLayoutParams(param);
            filterGrid.invalidate();
            filterAdapter.setThumbSize(gridItemWidth);
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the stream only while it is playing; playing and curPlayPercentage are left alone, so
     * the next startPlayback resumes at the stored percentage.
     */
    private void stopFilteredPlayback() {
        if (soundFilterHelper != null && soundFilterHelper.isPlaying()) {
            soundFilterHelper.stopProcessing();
            pauseProximitySensor();
        }
    }

    /**
     * Shows a short text that then fades out: the palette's name when sysFeedBgId is non-zero, and
     * nothing if that name is empty; otherwise the darkness percentage derived from alpha.
     */
    private void showBackgroundHint(int sysFeedBgId, int alpha) {
        String text;
        if (sysFeedBgId != 0) {
            text = SysFeedBgManager.getInstance().getBgName(sysFeedBgId);
            if (TextUtils.isEmpty(text)) {
                return;
            }
        } else {
            text = "暗化 +" + alpha * 100 / (255) + "%";
        }

        if (!TextUtils.isEmpty(text)) {
            // Clearing any running animation first restarts the fade when hints arrive in quick
            // succession, as during a scroll.
            dimHint.clearAnimation();
            dimHint.setText(text);
            dimHint.setVisibility(View.VISIBLE);

            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            // Fill-after keeps the text transparent once the fade ends, and the end listener then
            // hides it.
            animation.setFillAfter(true);
            animation.setDuration(FADE_OUT_ANIMATION_DURATION);
            animation.setStartOffset(FADE_OUT_ANIMATION_OFFSET);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dimHint.setVisibility(View.GONE);
                }
            });
            dimHint.startAnimation(animation);
        }
    }

    /**
     * Starts the filtered preview from curPlayPercentage. The current filter's effect is stored in
     * publishData, filterFileAsync returns the filtered length in milliseconds and streams audio
     * through progressListener, the player shows that length, and music-stream audio focus is
     * requested.
     */
    private void startPlayback() {
        playing = true;
        int startPercentage = curPlayPercentage;
        if (!TextUtils.isEmpty(selectedFilterId)) {
            publishData.voiceFilterEffect = EffectManager.getInstance(getActivity()).getEffect(selectedFilterId);
        }
        if (publishData.voiceFilterEffect != null && publishData.voicePcmFilePath != null) {
            try {
                // If filtering throws, the exception is printed and filteredDuration keeps its
                // earlier value for the display below.
                filteredDuration = soundFilterHelper.filterFileAsync(publishData.voiceFilterEffect, publishData.voicePcmFilePath, startPercentage, progressListener);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SoundFilterHelper$FilterCreationException e) {
                e.printStackTrace();
            }
        }
        voicePlayerView.setDuration(filteredDuration / 1000);
        // Only a fresh start shows the full length; on resume the time keeps the value from the
        // last progress update.
        if (curPlayPercentage == 0) {
            voicePlayerView.setTime(filteredDuration / 1000);
        }
        voicePlayerView.setState(PlayState.PLAYING);
        AudioManager am = (AudioManager) AppInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Stops the stream and shows the paused state without resetting curPlayPercentage, so pressing
     * the player again resumes from that point.
     */
    final void pausePlayback() {
        stopFilteredPlayback();
        if (voicePlayerView != null) {
            voicePlayerView.setState(PlayState.PAUSE);
        }
        abandonAudioFocus2();
    }

    /**
     * Returns the player to its initial state: position 0, INIT state, progress bar hidden and
     * audio focus given up.
     */
    final void finishPlayback() {
        playing = false;
        curPlayPercentage = 0;
        if (voicePlayerView != null) {
            voicePlayerView.setState(PlayState.INIT);
        }
        if (playProgressBar != null) {
            playProgressBar.setVisibility(View.GONE);
        }
        abandonAudioFocus2();
    }

    /**
     * A full stop that halts the stream and rewinds to 0; used before mode changes, a new filter
     * choice and publishing.
     */
    private void stopAllPlayback() {
        stopFilteredPlayback();
        finishPlayback();
    }

    /**
     * Pauses and then releases the sensor, so the next preview creates a new one in
     * progressListener.onStart.
     */
    final void pauseProximitySensor() {
        if (proximitySensor != null) {
            proximitySensor.pause();
        }
        releaseProximitySensor();
    }

    private void releaseProximitySensor() {
        if (proximitySensor != null) {
            proximitySensor.release();
            proximitySensor = null;
        }
    }

    /**
     * Gives up the focus requested in startPlayback, using the same listener instance.
     */
    private void abandonAudioFocus2() {
        AudioManager am = (AudioManager) AppInfo.getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Applies a palette id: stores it as publishData.paletteId, sets the palette image and its
     * matching text color, leaves photo mode and shows the palette name. externalImagePath is left
     * as is; the photo-removal dialog item clears it before calling.
     */
    final void setSysFeedBackground(int sysFeedBgId) {
        publishData.paletteId = sysFeedBgId;
        int res = SysFeedBgManager.getInstance().getBgRes(sysFeedBgId);
        backgroundImage.setImageResource(res);
        int color = getActivity().getResources().getColor(SysFeedBgManager.getInstance().getDefaultBgRes(sysFeedBgId));
        contentEdit.setTextColor(color);
        setPhotoMode(false);
        showBackgroundHint(sysFeedBgId, 0);
    }

    /**
     * Switches between photo and palette backgrounds. Photo mode starts the mask at alpha 77,
     * shows it, forces white text and hides shuffle; palette mode resets alpha to 0 and hides the
     * mask. Both paths show a darkness hint, which setSysFeedBackground then replaces with the
     * palette name.
     */
    private void setPhotoMode(boolean enable) {
        hasPhoto = enable;
        if (hasPhoto) {
            overlayAlpha = 77;
            updateOverlayAlpha();
            backgroundMask.setVisibility(View.VISIBLE);
            contentEdit.setTextColor(getActivity().getResources().getColor(R.color.white));
            shuffleButton.setVisibility(View.INVISIBLE);
        } else {
            overlayAlpha = 0;
            updateOverlayAlpha();
            backgroundMask.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Observer callback for an image that could not be obtained; it only shows a toast.
     */
    @Override
    public final void onImageUnavailable() {
        Toast.makeText(getActivity(), "获取照片 出错了，亲，再试一次吧", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts to the UI handler and, if Methods.isFragmentAlive still reports this fragment alive,
     * hides the touch blocker and closes the activity.
     */
    @Override
    public final void onPublishSuccess() {
        AppInfo.getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (Methods.isFragmentAlive(PublishFragment.this)) {
                    if (touchBlocker != null && touchBlocker.getVisibility() == View.VISIBLE) {
                        touchBlocker.setVisibility(View.GONE);
                    }
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * On failure the publish item comes back and the touch blocker is hidden, so the user can edit
     * and try again; publishData keeps its content.
     */
    @Override
    public final void onPublishFailed() {
        AppInfo.getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (Methods.isFragmentAlive(PublishFragment.this)) {
                    publishMenuItem.setEnabled(true);
                    publishMenuItem.setVisible(true);
                    if (touchBlocker != null && touchBlocker.getVisibility() == View.VISIBLE) {
                        touchBlocker.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public final void onRecordStart() {
        photoButton.setEnabled(false);
        modeButton.setEnabled(false);
        shuffleButton.setEnabled(false);

        if (isRecording()) {
            onRecordEnd();
        }
        String fileName = System.currentTimeMillis() + ".dubpcm";
        try {
            if (soundRecorder != null) {
                timeText.setVisibility(View.VISIBLE);
                recordSeconds = 0;
                soundRecorder.startRecording(fileName);
                publishData.voicePcmFilePath = SoundFileUtils.getFilePath("dubpcm", fileName);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SdcardNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRecordEnd() {
        photoButton.setEnabled(true);
        modeButton.setEnabled(true);
        shuffleButton.setEnabled(true);
        if (soundRecorder != null) {
            soundRecorder.stopRecording();
        }
    }

    @Override
    public final void onImageReady(Uri uri) {
        publishData.externalImagePath = uri.getPath();
        backgroundImage.loadImage(uri.toString(), null, new BaseImageLoadingListener() {

            @Override
            public final void onLoadingFailed(String url, RecyclingImageView view, LoadOptions options, FailReason failReason) {
                super.onLoadingFailed(url, view, options, failReason);
                AppMethods.showMessage(FailReason.getErrorMessage(getActivity(), failReason, false));
            }
        });
        setPhotoMode(true);
    }

    /**
     * Routes results of the camera, gallery and crop activities to PublishManager; any result
     * other than RESULT_OK is ignored, and the capture result is passed on to
     * publishManager.cropCapturedImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture result is used without data, while gallery and crop results need data.
        if (requestCode == 64730 && resultCode == Activity.RESULT_OK) {
            publishManager.cropCapturedImage();
        }
        if (requestCode == 64731 && resultCode == Activity.RESULT_OK && data != null) {
            publishManager.handlePickFromGalleryResult(data);
        }
        if (requestCode == 1201 && resultCode == Activity.RESULT_OK && data != null) {
            publishManager.handleCropImageResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.square_layout:
                // Tapping the square area focuses the text box and opens the keyboard, but only in
                // TEXT mode.
                if (publishMode == PublishMode.TEXT) {
                    contentEdit.requestFocus();
                    AppMethods.showSoftInput(contentEdit);
                }
                break;
            case R.id.publish_photo_button:
                String[] items;
                // The third entry, removing the photo, is offered only while a photo is set; it
                // arrives as index 2 below.
                if (hasPhoto) {
                    items = new String[] { "拍照", "从手机相册选择", "移除照片" };
                } else {
                    items = new String[] { "拍照", "从手机相册选择" };
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                publishManager.startCaptureIntent();
                                break;
                            case 1:
                                publishManager.startPickImageIntent();
                                break;
                            case 2:
                                // Removing the photo clears its path and darkness, then picks a
                                // random palette, which also leaves photo mode.
                                publishData.externalImagePath = null;
                                publishData.externalImageAlpha = 0;
                                if (hasPhoto) {
                                    pickRandomBackground();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
                dialog.show();
                break;
            case R.id.publish_voice_button:
                // In TEXT the mode button switches to VOICE, asking first if text would be lost.
                // In VOICE the SD card check comes first, so without a card even the return to
                // TEXT is not performed; with a recording it offers discard (back to TEXT) or
                // re-record, otherwise it goes straight back to TEXT.
                switch (publishMode) {
                    case TEXT:
                        if (textEmpty) {
                            setPublishMode(PublishMode.VOICE);
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("选择语音发布，之前编辑的内容将被删除").setNegativeButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setPublishMode(PublishMode.VOICE);
                                        }
                                    }).create().show();
                        }
                        break;
                    case VOICE:
                        if (!SoundFileUtils.isSdcardAvailable()) {
                            AppMethods.showMessage("没有检测到SD卡，无法使用语音功能，请插入SD卡后重试");
                            break;
                        }
                        if (hasRecording) {
                            new AlertDialog.Builder(getActivity()).setItems(new String[] { "取消录音", "重新录制" }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            setPublishMode(PublishMode.TEXT);
                                            break;
                                        case 1:
                                            enterVoiceMode();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).setNegativeButton("取消", null).create().show();
                        } else {
                            setPublishMode(PublishMode.TEXT);
                        }

                        break;
                    default:
                        break;
                }

                break;
            case R.id.photo_shuffle_button:
                pickRandomBackground();
                break;
            case R.id.voice_player_view:
                // Each tap on the player toggles between pause and resume.
                if (PlayState.PLAYING == voicePlayerView.getState()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.publish_hint_text:
                new AlertDialog.Builder(getActivity()).setMessage(R.string.publish_hint_text).setNegativeButton("我知道了", null).create().show();
                break;
            case R.id.guide_next_button:
                // Moving to the second guide marks it as shown; closing hides every guide view.
                firstGuideView.setVisibility(View.GONE);
                secondGuideView.setVisibility(View.VISIBLE);
                SettingManager.getInstance().setSecondPublishGuideShown(true);
                break;
            case R.id.guide_close_button:
                secondGuideView.setVisibility(View.GONE);
                guideMaskView.setVisibility(View.GONE);
                guideTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the collaborators that need no views: PublishManager with this as observer, the
     * locator, grid sizes in pixels, the recorder wired to mHandler, the filter helper sized to
     * the track's buffer, and the default filter effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        publishManager = new PublishManager(getActivity(), this);
        publishManager.setLogicObserver(this);

        locator = new BaseLocationImpl(getActivity());
        locator.markLocated(true, false);
        locator.setBindable(true);
        locator.clearStarted(false);
        locator.onCreate();

        // 10 dp spacing and 100 dp item width are converted to pixels; resetGridViewSize later
        // replaces the width with a keyboard-based size once the keyboard height is known.
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        gridItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        soundRecorder = new SoundRecorder();

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        // Registering mHandler is what makes recorder events reach handleMessage.
        if (soundRecorder != null && mHandler != null) {
            soundRecorder.addHandler(mHandler);
        }
        audioBufferSize = AudioTrackManager.getInstance().getBufferSize();
        soundFilterHelper = new SoundFilterHelper(getActivity(), audioBufferSize);
        // selectedFilterId is null on a fresh fragment, so the default effect name is used.
        if (selectedFilterId == null) {
            selectedFilterId = EffectManager.getInstance(getActivity()).getDefaultEffectName();
        }
        publishData.voiceFilterEffect = EffectManager.getInstance(getActivity()).getEffect(selectedFilterId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        publishMenuItem = menu.add("发布");
        MenuItemCompat.setShowAsAction(publishMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        boolean canPublish = !textEmpty || hasRecording;
        publishMenuItem.setEnabled(canPublish);
        publishMenuItem.setVisible(canPublish);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adjust-resize lets the layout react to the keyboard, and always-hidden keeps the
        // keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = (FrameLayout) inflater.inflate(R.layout.publish_fragment, null);

        squareLayout = (PublishSquareLayout) rootView.findViewById(R.id.square_layout);
        backgroundMask = rootView.findViewById(R.id.background_mask);
        backgroundImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.background_image);

        contentEdit = (EditText) rootView.findViewById(R.id.publish_content_edit);

        photoButton = (ImageButton) rootView.findViewById(R.id.publish_photo_button);
        modeButton = (ImageButton) rootView.findViewById(R.id.publish_voice_button);
        shuffleButton = (ImageButton) rootView.findViewById(R.id.photo_shuffle_button);

        bottomBoard = (PublishBottomBoardLayout) rootView.findViewById(R.id.bottom_board_main_view);

        hintText = (TextView) rootView.findViewById(R.id.publish_hint_text);
        dimHint = (TextView) rootView.findViewById(R.id.background_hint_text);

        guideMaskView = rootView.findViewById(R.id.guide_mask_view);
        guideTextView = rootView.findViewById(R.id.guide_text_view);
        firstGuideView = rootView.findViewById(R.id.guide_view_one);
        nextGuideButton = rootView.findViewById(R.id.guide_next_button);
        secondGuideView = rootView.findViewById(R.id.guide_view_two);
        closeGuideButton = rootView.findViewById(R.id.guide_close_button);

        recordTip = (TextView) rootView.findViewById(R.id.record_tip);

        voicePlayerView = (VoicePlayerView) rootView.findViewById(R.id.voice_player_view);
        playProgressBar = (ProgressBar) rootView.findViewById(R.id.voice_play_progressbar);
        recordPanel = rootView.findViewById(R.id.voice_input_view);
        recordingPrompt = rootView.findViewById(R.id.recording_prompt_text);
        filterScroll = (HorizontalScrollView) rootView.findViewById(R.id.voice_filter_scroll);

        recordButton = (TouchingRecordButton) rootView.findViewById(R.id.record_button);
        timeText = (TextView) rootView.findViewById(R.id.record_time);
        recordProgressBar = (ProgressBar) rootView.findViewById(R.id.record_progressbar);
        filterGrid = (GridView) rootView.findViewById(R.id.voice_filter_grid);

        touchBlocker = rootView.findViewById(R.id.touch_blocker);
        touchBlocker.setFocusable(true);

        touchBlocker.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截了所有的触摸事件
                return true;
            }
        });
        touchBlocker.requestFocus();

        // The positive button closes the activity without publishing; the negative one only
        // dismisses the dialog.
        discardDialog = new AlertDialog.Builder(getActivity()).setMessage("确定要放弃发布吗？").setNegativeButton("继续编辑", null).setPositiveButton("放弃", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        }).create();
        // The first visit shows the first guide and marks it shown; a later visit shows the second
        // guide if it was never marked, which happens when the first guide was left without
        // pressing its next button.
        if (SettingManager.getInstance().isFirstPublishGuideShown() == false) {
            guideMaskView.setVisibility(View.VISIBLE);
            guideTextView.setVisibility(View.VISIBLE);
            firstGuideView.setVisibility(View.VISIBLE);
            SettingManager.getInstance().setFirstPublishGuideShown(true);
        } else if (SettingManager.getInstance().isSecondPublishGuideShown() == false) {
            guideMaskView.setVisibility(View.VISIBLE);
            guideTextView.setVisibility(View.VISIBLE);
            secondGuideView.setVisibility(View.VISIBLE);
            SettingManager.getInstance().setSecondPublishGuideShown(true);
        }
        // 限制最多10行
        mTextWatcher = new TextWatcher() {
            // 保存上次改变前的字符串长度
            private int previousLength = 0;
            // 字符串变化的长度
            private int changeLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // changeLength is the net change in length, e.g. typing one character gives 1 and
                // pasting five gives 5; afterTextChanged uses it to tell single keystrokes from
                // larger insertions.
                changeLength = s.length() - previousLength;
                previousLength = s.length();
                // The trimmed text is mirrored into publishData.mContent on every change, so
                // whitespace-only text counts as empty and cannot be published.
                String content = s.toString().trim();
                publishData.mContent = content;
                if (TextUtils.isEmpty(content)) {
                    textEmpty = true;
                    if (publishMenuItem != null) {
                        publishMenuItem.setEnabled(false);
                        publishMenuItem.setVisible(false);
                    }
                } else {
                    textEmpty = false;
                    if (publishMenuItem != null) {
                        publishMenuItem.setEnabled(true);
                        publishMenuItem.setEnabled(true);
                        publishMenuItem.setVisible(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int lineCount = contentEdit.getLineCount();

                if (lineCount > 10) {
                    String str = s.toString();

                    if (changeLength <= 1) { // 单个字符输入时，去掉光标前刚输入的字符
                        int idx = contentEdit.getSelectionStart();
                        if (idx == contentEdit.getSelectionEnd()) {
                            // With a collapsed cursor strictly inside the text, the character just
                            // before it is removed, e.g. cursor 5 in "abcdef" gives "abcdf"; with
                            // the cursor at either end or a selection, the last character is
                            // dropped instead.
                            if (idx < str.length() && idx > 0) {
                                str = str.substring(0, idx - 1) + str.substring(idx);
                            } else {
                                str = str.substring(0, s.length() - 1);
                            }
                        } else {
                            str = str.substring(0, s.length() - 1);
                        }

                        contentEdit.setText(str);
                        contentEdit.setSelection(contentEdit.getText().length());

                    } else {
                        // Larger insertions are cut at the end offset of layout line index 10, and
                        // the cursor moves to the end of what remains.
                        int lineEndIndex = contentEdit.getLayout().getLineEnd(10);
                        if (lineEndIndex < str.length()) {
                            str = str.substring(0, lineEndIndex);
                            contentEdit.setText(str);
                            contentEdit.setSelection(contentEdit.getText().length());
                        }
                    }
                }

            }
        };
        contentEdit.addTextChangedListener(mTextWatcher);

        squareLayout.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        nextGuideButton.setOnClickListener(this);
        closeGuideButton.setOnClickListener(this);
        voicePlayerView.setOnClickListener(this);

        filterGrid.setOnItemClickListener(this);

        recordButton.setOnTouchRecordListener(this);

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls change darkness only with a photo, by 1 alpha step per 2 px, clamped to
                // 0..255. When vertical movement dominates, moving up (positive distanceY)
                // darkens; when horizontal dominates, moving left lightens and moving right
                // darkens. E.g. 40 px up from 77 gives 97.
                if (hasPhoto) {
                    if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                        if (distanceY > 0) {
                            overlayAlpha = overlayAlpha + (int) (distanceY / 2);
                            if (overlayAlpha > 255) {
                                overlayAlpha = 255;
                            }
                        } else {
                            overlayAlpha = overlayAlpha + (int) (distanceY / 2);
                            if (overlayAlpha < 0) {
                                overlayAlpha = 0;
                            }
                        }
                    } else {
                        if (distanceX > 0) {
                            overlayAlpha = overlayAlpha - (int) (distanceX / 2);
                            if (overlayAlpha < 0) {
                                overlayAlpha = 0;
                            }
                        } else {
                            overlayAlpha = overlayAlpha - (int) (distanceX / 2);
                            if (overlayAlpha > 255) {
                                overlayAlpha = 255;
                            }
                        }
                    }
                    updateOverlayAlpha();
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings change the palette only without a photo: right or down flings go to the
                // next id and left or up to the previous, wrapping 30→1 and 1→30.
                if (!hasPhoto) {
                    if (Math.abs(velocityX) >= Math.abs(velocityY)) {
                        if (velocityX > 0) {
                            int bgId = publishData.paletteId;
                            bgId++;
                            if (bgId > MAX_PALETTE_ID) {
                                bgId = 1;
                            }
                            setSysFeedBackground(bgId);
                        } else {
                            int bgId = publishData.paletteId;
                            bgId--;
                            if (bgId <= 0) {
                                bgId = MAX_PALETTE_ID;
                            }
                            setSysFeedBackground(bgId);
                        }
                    } else {
                        if (velocityY > 0) {
                            int bgId = publishData.paletteId;
                            bgId++;
                            if (bgId > MAX_PALETTE_ID) {
                                bgId = 1;
                            }
                            setSysFeedBackground(bgId);
                        } else {
                            int bgId = publishData.paletteId;
                            bgId--;
                            if (bgId <= 0) {
                                bgId = MAX_PALETTE_ID;
                            }
                            setSysFeedBackground(bgId);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        squareLayout.setExcludedView(contentEdit);
        squareLayout.setGestureDetector(gestureDetector);
        setHasOptionsMenu(true);
        // The cast requires the hosting activity to be an ActionBarActivity and throws
        // ClassCastException otherwise.
        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setIcon(R.drawable.publish_bar_icon);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("发布");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops location, detaches from PublishManager, releases the recorder, drops queued
        // handler work and deletes any unpublished recording in the background.
        locator.onDestroy();
        publishManager.releaseLogicObserver();
        if (soundRecorder != null) {
            soundRecorder.release();
            soundRecorder = null;
        }

        if (soundRecorder != null && mHandler != null) {
            soundRecorder.removeHandler(mHandler);
        }
        if (mHandler != null) {
            // removeCallbacksAndMessages(null) removes everything queued on mHandler at this
            // point, including the delayed grid resize and pending progress updates.
            mHandler.removeCallbacksAndMessages(null);
        }

        String filePath = publishData.voicePcmFilePath;
        publishData.voicePcmFilePath = null;
        deleteFileInBackground(filePath);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releasing the sensor here covers a preview still running when the view goes away.
        releaseProximitySensor();
        super.onDestroyView();
    }

    /**
     * Choosing a filter restarts the preview from the beginning with it: stopAllPlayback rewinds
     * to 0 and startPlayback reads the new selectedFilterId.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedFilterId = (String) filterAdapter.getItem(position);
        filterAdapter.setSelectedIndex(position);
        filterAdapter.notifyDataSetChanged();
        stopAllPlayback();
        startPlayback();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (publishMode == PublishMode.VOICE) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                } else {
                    break;
                }
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (publishMode == PublishMode.VOICE) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    return true;
                } else {
                    break;
                }
            case KeyEvent.KEYCODE_BACK:
                if (!isRecording()) {
                    if ((!textEmpty || hasPhoto || hasRecording) && touchBlocker.getVisibility() != View.VISIBLE) {
                        if (discardDialog != null && !discardDialog.isShowing()) {
                            discardDialog.show();
                            return true;
                        }
                    } else {
                        break;
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home follows the back-key rules. && binds tighter than ||, so the test reads (nothing
        // entered) || publish in flight, which leads to onBackPressed; otherwise the discard
        // dialog opens, and nothing happens while recording.
        if (item.getItemId() == android.R.id.home) {
            if (!isRecording()) {
                if (textEmpty && !hasPhoto && !hasRecording || touchBlocker.getVisibility() == View.VISIBLE) {
                    getActivity().onBackPressed();
                } else {
                    if (discardDialog != null && !discardDialog.isShowing()) {
                        discardDialog.show();
                    }
                }
            }
        } else {
            // Publishing stops the preview, hides the keyboard, shows the touch blocker and hides
            // the item so it cannot start twice; overlayAlpha is stored as the photo darkness.
            // Only onPublishFailed brings the blocker and item back, while onPublishSuccess closes
            // the activity.
            if (item.getTitle().equals("发布")) {
                if (voicePlayerView.getState() == PlayState.PLAYING) {
                    stopAllPlayback();
                }
                AppMethods.hideSoftInput(contentEdit);
                if (touchBlocker != null && touchBlocker.getVisibility() != View.VISIBLE) {
                    touchBlocker.setVisibility(View.VISIBLE);
                }
                publishMenuItem.setEnabled(false);
                publishMenuItem.setVisible(false);
                publishData.externalImageAlpha = overlayAlpha;
                publishManager.publish(publishData);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voicePlayerView.getState() == PlayState.PLAYING) {
            pausePlayback();
        }
        if (isRecording()) {
            onRecordEnd();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sys_bg_id", publishData.paletteId);
        outState.putFloat("latitude", publishData.latitude);
        outState.putFloat("longitude", publishData.longitude);
        if (!TextUtils.isEmpty(publishData.externalImagePath)) {
            outState.putString("external_image_path", publishData.externalImagePath);
        }
        if (!TextUtils.isEmpty(publishData.mContent)) {
            outState.putString("content", publishData.mContent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        locator.onStart();
        AudioTrackManager.getInstance().initAudioTrack();
        if (!gridLayoutPending) {
            gridLayoutPending = true;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    resetGridViewSize();
                }
            }, DELAY_TIME);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        locator.onStop();
        AudioTrackManager.getInstance().release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            publishData.paletteId = savedInstanceState.getInt("sys_bg_id");
            publishData.mContent = savedInstanceState.getString("content");
            if (!TextUtils.isEmpty(publishData.mContent)) {
                contentEdit.setText(publishData.mContent);
                if (publishMenuItem != null) {
                    publishMenuItem.setEnabled(true);
                }
            }
            publishData.externalImagePath = savedInstanceState.getString("external_image_path");
            // Coordinates missing from the bundle default to the 255 sentinel, so the lookup below
            // runs again.
            publishData.latitude = savedInstanceState.getFloat("latitude", LATITUDE_INVALID_VALUE);
            publishData.longitude = savedInstanceState.getFloat("longitude", LONGITUDE_INVALID_VALUE);
        }
        if (publishData.latitude == LATITUDE_INVALID_VALUE || publishData.longitude == LONGITUDE_INVALID_VALUE) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    locator.locate(true, new LocateStatusListener() {

                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLocated(long lat, long lon, JsonObject locateObj) {
                            // Coordinates arrive in millionths of a degree, and 255000000 is the
                            // 255 sentinel × 10^6, meaning no fix. The raw locate data is then
                            // sent to ServiceProvider.getLonLat, and a valid answer is stored in
                            // publishData and cached in LocationCache, again in millionths.
                            if (lat == 255000000L && lon == 255000000L) {
                                ServiceProvider.getLonLat(255L, 255L, locateObj.toJsonString(), new INetResponse() {
                                    @Override
                                    public final void onResponse(INetRequest request, JsonValue jsonObject) {
                                        JsonObject job = (JsonObject) jsonObject;
                                        if (ServiceError.handleResponse(job)) {
                                            publishData.latitude = (float) job.getDouble("latitude");
                                            publishData.longitude = (float) job.getDouble("longitude");
                                            LocationCache cache = new LocationCache();
                                            cache.isValid = false;
                                            cache.timestamp = System.currentTimeMillis();
                                            cache.deflect = 1;
                                            cache.latitude = (long) (publishData.latitude * 1E6f);
                                            cache.longitude = (long) (publishData.longitude * 1E6f);
                                            LocationCache.save(cache, AppInfo.getContext());
                                        }
                                    }
                                });
                            } else {
                                // A real fix is converted to degrees, e.g. 31230000 becomes 31.23.
                                publishData.latitude = lat / 1000000.0f;
                                publishData.longitude = lon / 1000000.0f;
                            }
                        }
                    }, BaseLocationImpl.cacheValidMillis);
                }
            }).start();
        }
        setSysFeedBackground(publishData.paletteId);
        // A saved photo is reapplied after the palette, so photo mode ends up active.
        if (!TextUtils.isEmpty(publishData.externalImagePath)) {
            onImageReady(Uri.fromFile(new File(publishData.externalImagePath)));
        }

        effectManager = EffectManager.getInstance(getActivity());
        // If the effects are not loaded yet, MimiApplication.loadEffects runs on a new thread and
        // setupFilterAdapter is posted to mHandler once it returns.
        if (effectManager.getEffectList() != null && effectManager.getEffectList().size() > 0) {
            setupFilterAdapter();
        } else {
            final Context context = getActivity();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (context != null) {
                        MimiApplication.loadEffects(context);
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    setupFilterAdapter();
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * -1 is AudioManager.AUDIOFOCUS_LOSS: a lasting focus loss pauses the preview, while transient
     * losses are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == -1) {
                pausePlayback();
            }
        }
    };

    /**
     * The two composing modes; VOICE sets feedType 1 and TEXT sets feedType 2 in publishData.
     */
    enum PublishMode {
        TEXT, VOICE
    }
}
