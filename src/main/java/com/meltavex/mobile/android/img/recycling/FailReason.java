package com.meltavex.mobile.android.img.recycling;

import android.content.Context;

import java.io.IOException;

/**
 * Why an image could not be loaded: the kind of failure and its cause (null when the data did not
 * decode).
 */
public class FailReason {

	public enum FailType {
		IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN
	}

	public final FailType type;
	public final Throwable cause;

	public FailReason(Throwable cause) {
		this.cause = cause;
		type = cause == null ? FailType.DECODING_ERROR : cause instanceof OutOfMemoryError ? FailType.OUT_OF_MEMORY
				: cause instanceof IOException ? FailType.IO_ERROR : FailType.UNKNOWN;
	}

	/** A message for the user; withCause appends the cause. */
	public static String describe(Context context, FailReason reason, boolean withCause) {
		String text;
		switch (reason.type) {
		case IO_ERROR:
			text = "图片读取失败";
			break;
		case DECODING_ERROR:
			text = "图片解码失败";
			break;
		case OUT_OF_MEMORY:
			text = "内存不足，无法显示图片";
			break;
		default:
			text = "图片加载失败";
		}
		return withCause && reason.cause != null ? text + ": " + reason.cause : text;
	}

	public static String getErrorMessage(Context context, FailReason reason, boolean withCause) {
		return describe(context, reason, withCause);
	}

	public static String getFailMessage(Context context, FailReason reason, boolean withCause) {
		return describe(context, reason, withCause);
	}
}
