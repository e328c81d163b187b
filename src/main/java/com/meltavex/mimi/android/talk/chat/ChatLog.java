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

	public static void d(String msg, Object... args) {
		debug(msg, args);
	}

	public static void e(String msg, Object... args) {
		error(msg, args);
	}

	public static void f(String msg, Object... args) {
		info(msg, args);
	}

	public static void log(String msg, Object... args) {
		info(msg, args);
	}

	public static void print(String msg, Object... args) {
		info(msg, args);
	}
}
