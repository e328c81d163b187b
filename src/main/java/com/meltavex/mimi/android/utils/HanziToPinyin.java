/*
 * Breaks a string into tokens for sorting or searching by sound. Runs of characters below 256
 * become LATIN tokens. CJK ideographs become one PINYIN token each, carrying the transliterator's
 * output. Runs of any other characters become UNKNOWN tokens. The lazily created singleton shares
 * one transliterator.
 */
package com.meltavex.mimi.android.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * upper-case pinyin (from ICU's Han-Latin transliteration), other runs of text stay as they are.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;

		Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	/**
	 * The transliterator chains Han to Latin, Latin to plain ASCII and then upper case, so targets
	 * hold ASCII capitals.
	 */
	private final Transliterator transliterator = Transliterator
			.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> getTokens(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = Token.LATIN;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// 0x3400 to 0x9FFF covers CJK Extension A and the Unified Ideographs. Each UTF-16 char
			// is classed alone, so both halves of a surrogate pair are UNKNOWN and stay in one
			// run.
			int type = c >= 0x3400 && c <= 0x9FFF ? Token.PINYIN : c < 256 ? Token.LATIN : Token.UNKNOWN;
			// A change of class closes the pending run first. For example, "ab中c" gives LATIN
			// "ab", then PINYIN "中", then LATIN "c".
			if (run.length() > 0 && type != runType) {
				tokens.add(new Token(runType, run.toString(), run.toString()));
				run.setLength(0);
			}
			if (type == Token.PINYIN) {
				String source = String.valueOf(c);
				// trim removes the spaces the transliteration can put around a syllable.
				tokens.add(new Token(type, source, transliterator.transliterate(source).trim()));
			} else {
				run.append(c);
				runType = type;
			}
		}
		if (run.length() > 0) {
			tokens.add(new Token(runType, run.toString(), run.toString()));
		}
		return tokens;
	}
}
