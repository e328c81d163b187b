/*
 * Holds one circle feed entry as public mutable fields on top of FeedItem, with integer codes for
 * empty, text, image and voice content.
 */
package com.meltavex.mimi.android.fragment.feed.data;

/**
 * 圈子专用
 *
 */
public class FeedCircleItem extends FeedItem {
	public static int TYPE_EMPTY = 0;
	public static int TYPE_TEXT = 1;
	public static int TYPE_IMAGE = 2 ;
	public static int TYPE_VOICE = 3;
	public int state;
	public String title;
	public long timestamp;
	public int commentCount;
	public String content;
}
