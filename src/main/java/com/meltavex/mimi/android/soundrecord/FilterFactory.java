/*
 * Builds the SoundFilter that SoundFilterHelper feeds for a chosen effect. A null effect gives
 * null. Any effect that is not a DefaultEffect gets a plain BufferedSoundFilter. A DefaultEffect
 * has each of its switches and values copied onto a new DefaultSoundFilter after init().
 * Background music is attached only from an asset file.
 */
package com.meltavex.mimi.android.soundrecord;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Makes the filter for an effect: a DefaultEffect configures the voice engine, any other effect
 * passes the sound through unchanged.
 */
final class FilterFactory {

	static SoundFilter createSoundFilter(Context context, Effect effect) {
		if (effect == null) {
			return null;
		}
		if (!(effect instanceof DefaultEffect)) {
			// This filter is returned without init() or any setting.
			return new BufferedSoundFilter();
		}
		DefaultEffect e = (DefaultEffect) effect;
		DefaultSoundFilter filter = new DefaultSoundFilter(context);
		filter.init();
		filter.setIfStereo(e.getStereoFlag());
		filter.setIfDenoise(e.getDenoiseFlag());
		filter.setIfRCFilter(e.getRcFilterFlag());
		filter.setIfRLCFilter(e.getRlcFilterFlag());
		filter.setIfSoundTouch(e.getSoundTouchFlag());
		filter.setIfAGC(e.getAgcFlag());
		filter.setIfReverb(e.getReverbFlag());
		filter.setIfTone(e.getToneFlag());
		filter.setTempo(e.getTempo());
		filter.setPitch(e.getPitch());
		filter.setRateValue(e.getRateValue());
		filter.setToneValue(e.getTone());
		filter.setReverbLength(e.getReverbLength());
		filter.setReverbDepth(e.getReverbDepth());
		short music = 0;
		if (e.getMusicFlag() == 1 && e.isMusicAssetFile() && !TextUtils.isEmpty(e.getMusicPath())) {
			try {
				// countBytes gets its own stream, and a second, unread stream is handed to the
				// filter together with that length.
				int length = DefaultSoundFilter.countBytes(context.getAssets().open(e.getMusicPath()));
				filter.setIfMusic((short) 1, context.getAssets().open(e.getMusicPath()), length);
				music = 1;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Music is switched off explicitly when the flag is off, the path is empty, the music is
		// not an asset, or opening the asset failed.
		if (music == 0) {
			filter.setIfMusic((short) 0, null, 0);
		}
		return filter;
	}
}
