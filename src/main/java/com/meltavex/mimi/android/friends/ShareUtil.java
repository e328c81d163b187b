package com.meltavex.mimi.android.friends;

/**
 * Sharing to the social apps. ServiceProvider.init sets their app keys.
 */
public class ShareUtil {

	/** WeChat app id. */
	public static String APP_ID;
	public static String weiboAppKey;
	public static String qqAppId;
	/** Set while a WeChat share is out; cleared when its answer arrives or the share sheet pauses. */
	public static boolean wxSent;
}
