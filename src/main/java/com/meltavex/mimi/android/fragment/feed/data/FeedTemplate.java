/*
 * Maps a feed item's numeric type to an adapter view type and to an item layout resource, with
 * helpers that tell which types count as media or as supported.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import com.meltavex.mimi.android.R;

/**
 * 分频道的展示和其他属性封装类
 */
public class FeedTemplate {
    /**
     * item 的种类数
     */
	public static int viewTypeCount = 5;
	/**
	 * TYPE_NONE has no initializer and so is 0, which gives five view types, 0 to 4, matching
	 * viewTypeCount.
	 */
	private static int TYPE_NONE,TYPE_TEXT= 1,TYPE_IMAGE= 2,TYPE_MEDIA= 3,TYPE_OTHER= 4;
	
	/**
	 * 是否属于媒体类型（4-9 和 11）
	 */
	public static boolean isMediaType(int type){
		return (type>3&&type<=9)||type==11;
	}
	
	/**
	 * 当前是否属于已经支持的类型
	 */
	public static boolean isSupportedType(int type){
        return (type>0&&type<=9)||type==11;
	}

	/**
	 * Type 2 maps to view type 0, 1 to 1, and 3 to 2. Types 4 through 9 and 11 map to 3, and
	 * anything else, such as 10, maps to 4.
	 */
	public static int getItemViewType(int type){
		int viewType = TYPE_OTHER;
		switch(type){
			case 2:
			    viewType = TYPE_NONE;
				break;
			case 1:
			    viewType = TYPE_TEXT;
				break;
			case 3:
				viewType = TYPE_IMAGE;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				viewType = TYPE_MEDIA;
				break;
			default:
				viewType = TYPE_OTHER;
				break;
		}
		return viewType;
	}
	
	/**
	 * This uses the same grouping as getItemViewType, so items that share a view type share a
	 * layout; unknown types get the default layout.
	 */
	public static int getLayoutResId(int type){
		int layoutResId = R.layout.mimi_feed_item_default;
		switch(type){
			case 2:
			    layoutResId =R.layout.mimi_feed_item_mood2;
				break;
			case 1:
			    layoutResId =R.layout.mimi_feed_item_mood;
				break;
			case 3:
				layoutResId =R.layout.mimi_feed_item_huati;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				layoutResId =R.layout.mimi_feed_item_video_new;
				break;
				
		}
		return layoutResId;
	}
}
