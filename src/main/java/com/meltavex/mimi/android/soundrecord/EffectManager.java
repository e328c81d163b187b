/*
 * Keeps one shared table of effects keyed by name. loadEffects reads categories through XMLTables
 * and builds one DefaultEffect per category from its keyed values, or adds only the default effect
 * when there is no parser or no category set. getEffect looks an effect up by name and creates the
 * default effect on demand for an empty name. getEffectList returns all effects sorted by sort
 * order. The default effect and getDefaultEffectName need the context that getInstance(Context)
 * stores, so that overload must be called before them.
 */
package com.meltavex.mimi.android.soundrecord;

import com.meltavex.mimi.android.R;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the available effects, keyed by name.
 */
public class EffectManager {

	/**
	 * Null until getInstance(Context) is called with a non-null context.
	 */
	private Context mContext = null;

	private static EffectManager instance = new EffectManager();

	/**
	 * A later put under an existing name replaces the earlier effect.
	 */
	private volatile Hashtable effects = new Hashtable();

	private EffectManager() {

	}

	private void addDefaultEffect() {
		final String DEFAULT_NAME = this.mContext
				.getString(R.string.effect_default_name);
		// The int in the tenth position selects the protected constructor. The flag arguments here
		// are therefore ignored, and that constructor's fixed defaults and the default icon
		// resource apply.
		Effect defaultEffect = new DefaultEffect((short) 0
				, (short) 0
				, (short) 0 // RCFilter
				, (short) 1 // RLCFilter
				, (short) 0
				, (short) 0 // SoundTouch
				, (short) 0 // AGC
				, (short) 1
				, (short) 0
				, R.drawable.effect_default_icon
				, DEFAULT_NAME
				, (short) 0 // tempo
				, (short) 0 // pitch
				, 0 // tone
				, 0 // rate
				, (short) 0 // reverb length
				, 0 // reverb depth
				, "" // music path
				, false // music is an asset file
		);

		defaultEffect.setStatFilterCode(101);

		// Keyed by the localized default name, which getEffect uses for an empty name.
		this.effects.put(DEFAULT_NAME, defaultEffect);
	}

	public static EffectManager getInstance(Context context) {
		if (context != null) {
			// A later non-null context replaces the earlier one; null keeps it.
			instance.mContext = context.getApplicationContext();
		}
		return instance;
	}

	public static EffectManager getInstance() {
		return instance;
	}

	public final void loadEffects(final XmlPullParser parser) {
		if (parser != null) {
			XMLTables xml = new XMLTables();
			xml.load(parser);

			final Set categories = xml.getCategories();
			if (categories != null) {
				for (Iterator iterator = categories.iterator(); iterator
						.hasNext();) {
					final String category = (String) iterator.next();

					if (TextUtils.isEmpty(category)) {
						continue;
					}

					// A value that Short.parseShort cannot read throws NumberFormatException out
					// of loadEffects, and the effects already added stay in the table.
					final short isStereoCodes = Short.parseShort(xml.getValue(
							category, "Denver", 0));

					final short isDenoiseCodes = Short.parseShort(xml.getValue(
							category, "Houston", 0));

					final short ifRCFilterCodes = Short.parseShort(xml
							.getValue(category, "Frankfort", 0));

					final short ifRLCFilterCodes = Short.parseShort(xml
							.getValue(category, "Hawaii", 0));

					final short ifMusicCodes = Short.parseShort(xml.getValue(
							category, "music_flag", 0));

					final short ifSoundTouchCodes = Short.parseShort(xml
							.getValue(category, "Kansas", 0));
					final short AGCFlagCodes = Short.parseShort(xml.getValue(
							category, "Miami", 0));

					final short reverbFlagCodes = Short.parseShort(xml
							.getValue(category, "Lincoln", 0));
					final short toneFlagCodes = Short.parseShort(xml.getValue(
							category, "Dallas_flag", 0));

					String icon = xml.getValue(category, "icon_file_path", 0);

					// Gives true only for the text "true" in any letter case; anything else gives
					// false.
					final boolean isAssetFile = Boolean.parseBoolean(xml
							.getValue(category, "is_asset_file", 0));

					String musicPath = "";

					// The music path is read only for asset files; otherwise it stays empty.
					if (isAssetFile) {
						musicPath = xml.getValue(category, "file_path", 0);
					}

					final short tempCodes = Short.parseShort(xml.getValue(
							category, "Alaska", 0));
					final short pitchCodes = Short.parseShort(xml.getValue(
							category, "Atlanta", 0));
					final float toneCodes = Float.parseFloat(xml.getValue(
							category, "Dallas", 0));
					final short reverbLengthCodes = Short.parseShort(xml
							.getValue(category, "Boise", 0));
					final float reverbDepthCodes = Float.parseFloat(xml
							.getValue(category, "Chicago", 0));
					final short rateCodes = Short.parseShort(xml.getValue(
							category, "Austin", 0));

					final int sortOrder = Integer.parseInt(xml.getValue(
							category, "sort_factor", 0));
					final int statFilterCode = Integer.parseInt(xml.getValue(
							category, "stat_filter_code", 0));

					// The arguments follow the public constructor's order, with the music flag
					// after the tone flag.
					DefaultEffect effect = new DefaultEffect(isStereoCodes,
							isDenoiseCodes, ifRCFilterCodes, ifRLCFilterCodes,
							ifSoundTouchCodes, AGCFlagCodes, reverbFlagCodes,
							toneFlagCodes, ifMusicCodes, icon, category,
							tempCodes, pitchCodes, toneCodes, rateCodes,
							reverbLengthCodes, reverbDepthCodes, musicPath,
							isAssetFile);

					effect.setStatFilterCode(statFilterCode);
					effect.setSortOrder(sortOrder);

					this.effects.put(category, effect);
				}

				// No default effect is added on this branch; getEffect creates it on request.
				xml.clear();
			} else {
				this.addDefaultEffect();
			}

		} else {
			this.addDefaultEffect();
		}
	}

	/**
	 * Returns the named effect; an empty name gives the default effect,
	 * which is created if missing.
	 */
	public final Effect getEffect(final String name) {
		Effect effect = null;

		// An unknown name returns null.
		if (!TextUtils.isEmpty(name)) {
			effect = (Effect) this.effects.get(name);
		} else if (null != this.mContext) {
			effect = (Effect) this.effects.get(this.mContext
					.getString(R.string.effect_default_name));
			if (null == effect) {
				final String DEFAULT_NAME = this.mContext
						.getString(R.string.effect_default_name);
				// Built the same way as in addDefaultEffect and cached for later calls.
				effect = new DefaultEffect((short) 0
						, (short) 0
						, (short) 0 // RCFilter
						, (short) 1 // RLCFilter
						, (short) 0
						, (short) 0 // SoundTouch
						, (short) 0 // AGC
						, (short) 1
						, (short) 0
						, R.drawable.effect_default_icon
						, DEFAULT_NAME
						, (short) 0 // tempo
						, (short) 0 // pitch
						, 0 // tone
						, 0 // rate
						, (short) 0 // reverb length
						, 0 // reverb depth
						, "" // music path
						, false // music is an asset file
				);

				effect.setStatFilterCode(101);

				this.effects.put(DEFAULT_NAME, effect);
			}
		}

		return effect;
	}

	public final String getDefaultEffectName() {
		return this.mContext.getString(R.string.effect_default_name);
	}

	/**
	 * @return all effects, sorted by their sort order
	 */
	public final List getEffectList() {
		// Copied into a new list, so sorting does not touch the table, whose own order is
		// unspecified.
		Collection collection = this.effects.values();
		List<Effect> list = new ArrayList<Effect>();
		if (collection != null) {
			final Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				list.add((Effect) iterator.next());
			}
		}

		Collections.sort(list);

		return list;
	}
}
