/*
 * Shows a voice clip's play control as an icon, a progress spinner and one text line, all inside
 * an inflated child layout. The current PlayState picks the icon and which views are visible. It
 * also picks which of two cached strings is shown: the total duration in INIT, and the mm:ss
 * playback time in every other state. setDuration and setCurrentTime always update their cached
 * string but write it to the text view only when the current state displays that string.
 */
package com.meltavex.mimi.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class VoicePlayerView extends LinearLayout {

	private ImageView playIcon;

	private ProgressBar progressBar;

	private TextView mTextView;

	/**
	 * PLAYING and LOADING show the pause icon, although LOADING hides it; INIT and PAUSE show the
	 * play icon.
	 */
	public static enum PlayState {
		INIT, PLAYING, PAUSE, LOADING
	};

	/**
	 * Starts as INIT, but nothing is written to the child views until one of the setters runs.
	 */
	private PlayState playState = PlayState.INIT;

	private String durationText = "0s";
	private String timeText = "00:00";

	public VoicePlayerView(Context context) {
		super(context);
		init(context);
	}

	public VoicePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(11)
	public VoicePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater inflator = LayoutInflater.from(context);

		// Inflated without a parent and then added as the only child, so the lookups below search
		// inside it.
		View container = inflator.inflate(R.layout.voice_player_view, null);

		addView(container, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// These lookups must follow addView, because findViewById searches only views already
		// attached below this layout.
		playIcon = (ImageView) findViewById(R.id.play_state_icon);

		mTextView = (TextView) findViewById(R.id.voice_duration_text);

		progressBar = (ProgressBar) findViewById(R.id.voice_play_progress_bar);

	}

	/**
	 * 设置播放暂停状态
	 * 
	 * @param newPlayState
	 */
	public void setPlayState(PlayState newPlayState) {
		// The state is stored before the views are updated, so later setDuration and
		// setCurrentTime calls check the new state.
		playState = newPlayState;
		switch (playState) {
		case INIT:
			playIcon.setImageResource(R.drawable.voice_state_play);
			playIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mTextView.setText(durationText);
			break;
		case PLAYING:
			playIcon.setImageResource(R.drawable.voice_state_pause);
			playIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mTextView.setText(timeText);
			break;
		case PAUSE:
			playIcon.setImageResource(R.drawable.voice_state_play);
			playIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mTextView.setText(timeText);
			break;
		case LOADING:
			playIcon.setImageResource(R.drawable.voice_state_pause);
			// INVISIBLE keeps the icon's space so the spinner swap does not shift the text.
			playIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			mTextView.setText(timeText);
			break;

		default:
			break;
		}
	}

	/**
	 * 同时设置播放状态和时间
	 * 
	 * @param newPlayState
	 * @param sec
	 */
	public void setPlayStateAndTime(PlayState newPlayState, int sec) {
		// The time is cached first so that setPlayState shows the new value at once.
		setCurrentTime(sec);
		setPlayState(newPlayState);
	}

	/**
	 * 设置初始化的时候显示的语音总时长
	 * 
	 * @param sec
	 */
	public void setDuration(int sec) {
		// For 42 the text is "42s".
		durationText = sec + "s";
		if (playState == PlayState.INIT) {
			mTextView.setText(durationText);
		}
	}

	/**
	 * 设置当前播放的语音时长
	 * 
	 * @param sec
	 */
	public void setCurrentTime(int sec) {
		StringBuilder sb = new StringBuilder();
		// Pads minutes and seconds to two digits: 75 gives "01:15", 605 gives "10:05", and 6000
		// gives "100:00" because minutes are not capped.
		int minute = sec / 60;
		if (minute < 10) {
			sb.append("0").append(minute + ":");
		} else {
			sb.append(minute + ":");
		}
		int second = sec % 60;
		if (second < 10) {
			sb.append("0").append(second + "");
		} else {
			sb.append(second + "");
		}

		timeText = sb.toString();

		// INIT is the only state that shows the duration instead, so the text is left unchanged
		// there.
		if (playState == PlayState.PAUSE || playState == PlayState.PLAYING
				|| playState == PlayState.LOADING) {
			mTextView.setText(timeText);
		}
	}

	public PlayState getPlayState() {
		return playState;
	}

}
