/*
 * A compact audio preview control with a play or pause icon, a loading spinner and one text that
 * reads either the total length or the current position. setState picks the icons and which text
 * to show. setDuration and setTime only store their text, and write it to the screen when the
 * current state is the one that shows it. setState(state, time) formats the time before switching,
 * so the new state does not show a stale position.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.mimi.android.R;

public class VoicePlayerView extends LinearLayout {

	// progress, play, pause, normal state
	public static enum PlayState {
		/**
		 * INIT shows the duration text; the other three states show the mm:ss time text.
		 */
		INIT, PLAYING, PAUSE, LOADING
	};

	private PlayState state = PlayState.INIT;
	/**
	 * Shown in INIT until setDuration is called.
	 */
	private String durationText = "0s";
	/**
	 * Shown in the other states until setTime is called.
	 */
	private String timeText = "00:00";

	private ImageView playIcon;
	private ImageView actionIcon;
	private ProgressBar progressBar;
	private TextView displayText;

	public VoicePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VoicePlayerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public VoicePlayerView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The inflated layout is added as the single child, and findViewById then searches it, so
	 * these ids must exist in voice_preview_player.
	 */
	private void init(Context context) {
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.voice_preview_player, null);
		this.addView(rootView);

		playIcon = (ImageView) findViewById(R.id.mimi_media_preview_icon_ly);
		actionIcon = (ImageView) findViewById(R.id.mimi_media_preview_icon);
		displayText = (TextView) findViewById(R.id.mimi_media_preview_text);
		progressBar = (ProgressBar) findViewById(R.id.mimi_media_preview_progress);
	}

	/**
	 * Every branch sets all four views, so the look depends only on the new state, not on the
	 * previous one.
	 */
	public final void setState(PlayState state) {
		this.state = state;
		switch (state) {
		case INIT:
			playIcon.setSelected(false);
			actionIcon.setImageResource(R.drawable.voice_preview_play);
			actionIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			displayText.setText(durationText);
			break;
		case PLAYING:
			playIcon.setSelected(true);
			actionIcon.setImageResource(R.drawable.voice_preview_pause);
			actionIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			displayText.setText(timeText);
			break;
		case PAUSE:
			playIcon.setSelected(true);
			actionIcon.setImageResource(R.drawable.voice_preview_play);
			actionIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			displayText.setText(timeText);
			break;
		case LOADING:
			playIcon.setSelected(true);
			actionIcon.setImageResource(R.drawable.voice_preview_pause);
			// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
			// while the spinner shows.
			actionIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			displayText.setText(timeText);
			break;
		default:
			break;
		}
	}

	public final void setState(PlayState state, int time) {
		// update time first.
		setTime(time);
		setState(state);
	}

	public final PlayState getState() {
		return this.state;
	}

	public final void setDuration(int duration) {
		// Whole seconds with an "s" suffix, e.g. 75 gives "75s".
		durationText = duration + "s";

		if (state == PlayState.INIT) {
			displayText.setText(durationText);
		}
	}

	/**
	 * Takes seconds: 75 gives minute 1 and seconds 15, so "01:15", and 605 gives "10:05". Minutes
	 * are not capped at 59, so 6000 gives "100:00".
	 */
	public final void setTime(int time) {
		StringBuilder sb = new StringBuilder();
		int minute = time / 60;
		if (minute < 10) {
			sb.append("0").append(minute + ":");
		} else {
			sb.append(minute + ":");
		}

		int seconds = time % 60;
		if (seconds < 10) {
			sb.append("0").append("" + seconds);
		} else {
			sb.append("" + seconds);
		}

		timeText = sb.toString();

		// INIT is the only state that shows the duration, so the time text is written in the other
		// three.
		if (state == PlayState.PAUSE || state == PlayState.PLAYING || state == PlayState.LOADING) {
			displayText.setText(timeText);
		}
	}

}
