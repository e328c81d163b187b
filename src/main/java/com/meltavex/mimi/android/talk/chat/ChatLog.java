package com.meltavex.mimi.android.talk.chat;

/**
 * Only formats. A pattern that does not match its arguments still throws IllegalFormatException.
 */
public class ChatLog {
	public static void debug(String msg, Object... args) {
		String.format(msg, args);
	}
	
	public static void error(String msg, Object... args) {
		String.format(msg, args);
	}
	
	public static void info(String msg, Object... args) {
		String.format(msg, args);
	}
}
