/*
 * Playback view that reacts to numbered events from a FeedVoiceItem, passing each event first to
 * an optional mirror view. UI changes are posted to this view's thread, and setState shows the
 * remaining time. The bar is animated by progressTicker on the shared main handler. It adds
 * stepSize every 100 ms but never passes maxPosition, the target set by each progress event.
 * Pause, stop, finish and reset remove the ticker from that handler.
 */
package com.meltavex.mimi.android.fragment.feed.voice;

import android.content.Context;
import android.util.AttributeSet;

import com.meltavex.mimi.android.fragment.publish.VoicePlayerView;

public class FeedVoiceView extends VoicePlayerView implements VoiceObserver {

	public FeedVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	FeedVoiceProgress progressBar2;

	private long subjectHash;

	@Override
	public final long getSubjectHash() {
		return subjectHash;
	}

	public final void setSubjectHash(long subjectHash) {
		this.subjectHash = subjectHash;
	}

	float stepSize = 1.0F;
	int maxProgress = 100;
	public int maxPosition;
	public int playTime;

	@Override
	public final void onEvent(int eventType, Object... args) {
		// The mirror receives the raw event before this view handles it, so both show the same
		// playback.
		if (mirror != null) {
			mirror.onEvent(eventType, args);
		}
		switch (eventType) {
		case 2: // loading
			post(new Runnable() {
				@Override
				public void run() {
					if (progressBar2 != null) {
						progressBar2.removeCallbacks(progressTicker);
					}
					int val = (Integer) args[0];// remaining
					setState(PlayState.LOADING, val);
				}
			});
			break;
		case 3: // paused
			post(new Runnable() {
				@Override
				public void run() {
					int val = 0;
					if (args != null && args.length > 0) {
						val = (Integer) args[0];
					}
					setState(PlayState.PAUSE, val);
					FeedHandler.getHandler().removeCallbacks(progressTicker);
				}
			});
			break;
		case 7: // playback started
			// The step and max are kept only when all three start arguments are present. Otherwise
			// the previous values stay.
			if (args != null && args.length > 2) {
				stepSize = (Float) args[0];
				maxProgress = (Integer) args[1];
			}
			if (progressBar2 != null) {
				post(new Runnable() {
					@Override
					public void run() {
						playTime = (Integer) args[2];
						setState(PlayState.PLAYING, playTime);
						progressBar2.setMax(maxProgress);
						progressBar2.setProgress(0.0F);
					}
				});
			}
			break;
		case 4: // progress update
			float percentage = (Float) args[0];
			post(new Runnable() {
				@Override
				public void run() {
					// Turns the played fraction into a bar target. A max of 300 and a fraction of
					// 0.4 give 120, and the restarted ticker climbs toward it.
					maxPosition = Math.round(maxProgress * percentage);
					int remain = args.length > 1 ? (Integer) args[1] : 0;
					setState(PlayState.PLAYING, remain);
					if (progressBar2 != null) {
						FeedHandler.getHandler().removeCallbacks(progressTicker);
						FeedHandler.getHandler().post(progressTicker);
					}
				}
			});
			break;
		case 1: // reset
			post(new Runnable() {
				@Override
				public void run() {
					setState(PlayState.INIT);
					if (progressBar2 != null) {
						FeedHandler.getHandler().removeCallbacks(progressTicker);
						progressBar2.setProgress(0.0F);
					}
					setState(PlayState.INIT);
				}
			});
			break;
		case 6: // finished
			final int rem = (Integer) args[0];
			post(new Runnable() {
				@Override
				public void run() {
					setState(PlayState.PLAYING, rem);
					if (progressBar2 != null) {
						FeedHandler.getHandler().removeCallbacks(progressTicker);
						// The bar is filled to the end only if the ticker's target had reached at
						// least half of the max.
						if (maxPosition >= maxProgress / 2) {
							progressBar2.setProgress(maxProgress);
						}
					}
				}
			});
			break;
		case 5: // stopped
			post(new Runnable() {
				@Override
				public void run() {
					setState(PlayState.INIT);
					FeedHandler.getHandler().removeCallbacks(progressTicker);
					if (progressBar2 != null) {
						progressBar2.setProgress(maxProgress);
					}
				}
			});
			break;
		default:
			break;
		}

	}

	Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			if (progressBar2 == null) {
				return;
			}
			// Clamped to maxPosition, so between progress events the bar stops at the last target.
			// The runnable reposts itself every 100 ms until it is removed.
			float updated = progressBar2.getProgress() + stepSize;
			updated = updated > maxPosition ? maxPosition : updated;
			progressBar2.setProgress(updated);
			FeedHandler.getHandler().postDelayed(progressTicker, 100);
		}
	};

	/** Another view (the detail page's fixed header) that shows the same playback as this one. */
	private FeedVoiceView mirror;

	public final void syncWith(FeedVoiceView view) {
		mirror = view;
	}

	public final void setProgressBar(FeedVoiceProgress progressBar) {
		this.progressBar2 = progressBar;
	}
}
