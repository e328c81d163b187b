/*
 * Turns a millisecond timestamp into a Chinese relative or calendar label, measured against the
 * device's current clock and default time zone. The two extra names return the same label as
 * formatTime.
 */
package com.meltavex.mimi.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels for times in milliseconds.
 */
public class DateFormat {

	/** "刚刚", "N分钟前", "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm", or "yyyy-MM-dd" for other years. */
	public static String formatTime(long time) {
		long diff = System.currentTimeMillis() - time;
		// A future time (negative diff) skips both relative labels. For example, a time 125000 ms
		// ago gives diff / 60000 = 2, so the label is "2分钟前".
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String pattern = "yyyy-MM-dd";
		// Only the day of the year is compared within one year. A time from 31 December seen on 1
		// January falls in another year and gets "yyyy-MM-dd". A later day of this year gives a
		// negative difference, so it gets "MM-dd HH:mm".
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			pattern = days == 0 ? "今天 HH:mm" : days == 1 ? "昨天 HH:mm" : "MM-dd HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	public static String formatDate(long time) {
		return formatTime(time);
	}

	public static String formatRefreshTime(long time) {
		return formatTime(time);
	}

	/** The current time as yyyyMMddHHmmss, used as an upload file name. */
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
