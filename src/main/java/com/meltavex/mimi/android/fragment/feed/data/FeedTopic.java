/*
 * Plain data holder for a topic: its id, which defaults to 0, its text and two image URLs.
 */
package com.meltavex.mimi.android.fragment.feed.data;

/*****
 * 话题的实体类
 */
public class FeedTopic {
	public long id = 0;
	public String title;
	public String description;
	public String imageUrl;
	public String thumbUrl;
}
