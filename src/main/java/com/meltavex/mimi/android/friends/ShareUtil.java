package com.meltavex.mimi.android.friends;

/**
 * Sharing to the social apps. ServiceProvider.init sets their app keys.
 */
public class ShareUtil {

	/** WeChat app id. */
	public static String APP_ID;
	public static String weiboAppKey;
	public static String qqAppId;
}
