/*
 * Encodes a long in base 61 over a fixed 61-character alphabet, with the most significant digit
 * first.
 */
package com.meltavex.mimi.android.utils;

import java.util.HashMap;
import java.util.Map;

public class Base61Encoder {
    private static final char[] ALPHABET = "ABCD123EFGHIJKabcd9efghijkLMN456opqlmnRST7OPQrstUW8XZYuwv0yzx".toCharArray();
    private static Map charToIndex = new HashMap();
    static {
        for (int i = 0; i < ALPHABET.length; ++i) {
            charToIndex.put(ALPHABET[i] - '0', i);
        }
    }

    /**
     * Digits are collected least significant first and then reversed. For 62 = 1·61 + 1 the result
     * is "BB" and for 0 it is "A"; a negative n skips both branches and returns an empty string.
     */
    public static String encode(long n) {
        StringBuilder sb = new StringBuilder();
        if (n == 0) {
            sb.append(ALPHABET[0]);
        }
        while (n > 0) {
            int mod = (int) (n % 61);
            sb.append(ALPHABET[mod]);
            n = n / 61;
        }
        sb.reverse();
        return sb.toString();
    }
}
