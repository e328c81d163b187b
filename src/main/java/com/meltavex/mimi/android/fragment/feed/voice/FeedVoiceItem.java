/*
 * Tracks one voice clip's playback and turns SoundPlayer callbacks into numbered events for a
 * single VoiceObserver. play hands the url to the shared player with the voice id as a string, and
 * each id-carrying callback acts only when that id matches. The events are 7 start (step, max,
 * duration), 4 progress (fraction, remaining), 3 pause, 6 finish, 5 stop or error, and 2 loading.
 */
package com.meltavex.mimi.android.fragment.feed.voice;

import android.text.TextUtils;

import com.meltavex.mobile.android.audio.base.SoundPlayer;
import com.meltavex.mobile.android.audio.base.SoundPlayer$SoundPlayErrorListerner;
import com.meltavex.mobile.android.audio.base.SoundPlayer$SoundPlayListerner;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.Serializable;

public class FeedVoiceItem implements VoiceSubject, SoundPlayer$SoundPlayErrorListerner, SoundPlayer$SoundPlayListerner, Serializable {
	private long voiceId;

	private String url;

	public int duration;
	public int remaining;
	//进度条最大值默认值100
	private int progressMax = 100;
	public FeedVoiceItem(long voiceId, String url, int duration) {
		this.voiceId = voiceId;
		this.url = url;
		this.duration = duration;
		remaining = this.duration;
		// Sizes the bar so the view's 100 ms ticker moves about one step per tick. For duration 5,
		// the step is 20 and the scaled step is 2, so max stays 100. For duration 30, the scaled
		// step is about 0.33, so max becomes 300 and the step is 300/10/30 = 1.
		float stepSize = 100.0F / this.duration;
		float scaledStep = stepSize / 10.0F;
		boolean tooSmall = stepSize < 1.0F || scaledStep < 1.0F;
		this.progressStep = Math.round(scaledStep);
		if (tooSmall) {
			// widen the range so each tick advances by about one unit
			progressMax = Math.round(1.0F / scaledStep * 100.0F);
			progressStep = progressMax / 10.0F / this.duration;
		}
	}

	private VoiceObserver observer;

	private float progressStep;

	private boolean matchesVoiceId(String voiceIdAsString) {
		if (!TextUtils.isEmpty(voiceIdAsString)
				&& voiceIdAsString.equals(String.valueOf(voiceId))) {
			return true;
		}
		return false;
	}

	public static void stop() {
		SoundPlayer.getInstance(AppInfo.getContext()).stop();
	}

	@Override
	public final void onPlayStart(String id) {
		if (matchesVoiceId(id)) {
			remaining = duration;
			// Only the observer whose subject hash equals this item's hashCode is notified, so an
			// observer bound to another item is left alone.
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				observer.onEvent(7,
						progressStep, progressMax, duration);
			}
		}
	}

	@Override
	public final void onResume() {

	}

	@Override
	public final void onStop(String id) {
		if (matchesVoiceId(id)) {
			remaining = duration;
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				observer.onEvent(5, -1);
			}
		}
	}

	@Override
	public final void onFinish(String id) {
		if (matchesVoiceId(id)) {
			remaining = duration;
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				observer.onEvent(6, duration);
			}
		}
	}

	@Override
	public final void onSuspend(String id) {
		if (matchesVoiceId(id)) {
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				// remaining is not reset here, so the paused view keeps showing the time left.
				observer.onEvent(3, remaining);
			}
		}
	}

	@Override
	public final void onError(String id) {
		if (matchesVoiceId(id)) {
			remaining = duration;
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				observer.onEvent(5, duration);
			}
		}
	}

	public final void setObserver(VoiceObserver observer) {
		this.observer = observer;
	}

	@Override
	public final void onProgress(String id, float playTime) {
		if (matchesVoiceId(id)) {
			// Clamped at zero. For duration 30 and playTime 12, remaining is 18 and the fraction
			// sent is 0.4.
			remaining = (int) (duration - playTime);
			remaining = remaining > 0 ? remaining : 0;
			if (observer != null && observer.getSubjectHash() == hashCode()) {
				float percentage = (playTime * 1.0F) / duration;
				observer.onEvent(4, percentage,
						remaining);
			}
		}
	}

	@Override
	public final void onLoading() {
		// There is no id to match here, so any loading notice reaches the bound observer.
		if (observer != null && observer.getSubjectHash() == hashCode()) {
			observer.onEvent(2, remaining);
		}
	}

	public final void removeObserver(VoiceObserver observer) {
		if (this.observer == observer) {
			this.observer = null;
		}
	}

	public final void play() {
		if (TextUtils.isEmpty(url)) {
			AppMethods.showMessage("暂无语音播放地址,请稍后再试");
			return;
		}
		if(duration <= 0){
			AppMethods.showMessage("非法的语音时长");
			return;
		}
		// The voice id string passed here is what the callbacks later compare against.
		SoundPlayer.getInstance(AppInfo.getContext()).play(url, String.valueOf(voiceId), this,
				this, null);
	}
}
