package com.meltavex.mimi.android.fragment.country;

import com.meltavex.mimi.android.utils.HanziToPinyin;

/**
 * Gives the pinyin of a name: Chinese characters become their pinyin, other text passes through.
 */
public class CharacterParser {
	private static CharacterParser instance;

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getPinyin(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token token : HanziToPinyin.getInstance().getTokens(chinese)) {
			sb.append(token.type == HanziToPinyin.Token.PINYIN ? token.target : token.source);
		}
		return sb.toString();
	}
}
