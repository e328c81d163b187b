/*
 * Static helpers for the feed screens: capturing a view as a share image, timing how long the
 * upload progress view stays up, finding @mentions in text, building relative-time labels and
 * checking for a network connection. The only shared state is uploadStartTime, so markUploadStart
 * must be called before getUploadRetainTime, or the elapsed time is measured from zero and the
 * wait comes out as 0.
 */
package com.meltavex.mimi.android.fragment.feed.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseIntArray;
import android.view.View;

import com.meltavex.mimi.android.friends.ShareUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微廊模块用到的一些工具方法
 */
public class FeedUtils {

	/**
	 * 上传开始时间，用于计算上传进度界面还需保持多久
	 */
	private static long uploadStartTime;
	/**
	 * Shortest time, 3 seconds, that the upload progress view is kept on screen.
	 */
	private static final long UPLOAD_RETAIN_TIME = 3 * 1000L;

	private static final FeedUtils instance = new FeedUtils();

	public static FeedUtils getInstance() {
		return instance;
	}
	
	/**
	 * 生成一个用于分享的位图，固定缩放为200x200
	 */
	public static Bitmap captureShareBitmap(View view, int size) {
		Bitmap bitmap = null;
		if(view == null) return bitmap;
		
     	// The drawing cache must be on for getDrawingCache to return the view's pixels; it is
     	// turned off again only when a bitmap came back.
     	view.setDrawingCacheEnabled(true);
    	// 抓屏
		bitmap = view.getDrawingCache();
		// 保存图片
		ShareUtil.getInstance().saveBitmap(bitmap, "feed_share");
		
		if(bitmap != null) {
			// Scales to a fixed 200x200 without filtering, whatever the view's shape.
			bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
			view.setDrawingCacheEnabled(false);
		}
		return bitmap;
	}
	
	/**
	 * 标记开始上传时间
	 */
	public static void markUploadStart() {
		uploadStartTime = System.currentTimeMillis();
	}
	
	/**
	 * 返回上传进度界面还应保持的时间，不足500ms时返回0
	 */
	public static long getUploadRetainTime() {
		long delta = System.currentTimeMillis() - uploadStartTime;
		long time = UPLOAD_RETAIN_TIME - delta;
		// Example: upload started 1000 ms ago gives 3000 - 1000 = 2000 ms still to wait; started
		// 2600 ms ago gives 400, under 500, so 0.
		if(time < 0L + 500L) {
			// 差距小于500ms时不再等待
			time = 0L;
		} else {
			String retainText = " upload retain time " + time;
		}
		
		return time;
	}
	
	/**
	 * The @name mentions in text: key the index of the @, value the index just past the name.
	 */
	public static SparseIntArray getAtPositions(String text) {
		SparseIntArray positions = new SparseIntArray();
		// A mention is @ followed by one or more chars that are neither whitespace nor @; "@ab @c"
		// gives {0:3, 4:6}, and "a@b@c" splits into @b at 1..3 and @c at 3..5. Null text gives an
		// empty map.
		Matcher m = Pattern.compile("@[^\\s@]+").matcher(text == null ? "" : text);
		while (m.find()) {
			positions.put(m.start(), m.end());
		}
		return positions;
	}

	/******
	 * 根据创建时间生成多久以前的描述
	 * @param createTime 创建时间
	 * @return 时间描述，createTime不大于0时返回空串
	 */
	public static String getTimeAgoText(long createTime) {
		if(createTime <= 0) return "";
		
		long now = new Date().getTime();
		
		long interval = now- createTime;
		
		long value = 0;
		// Bands: under 1 minute in seconds, under 45 minutes in minutes, under 1 day in hours,
		// under 2 days "yesterday", under 30 days in days, under 336 days in 30-day months, else
		// 365-day years. Each count is floored and shown as at least 1, so 50 minutes (3000000 ms)
		// falls in the hour band and shows 1 hour; a future createTime gives a negative interval
		// and shows 1 second.
		if(interval < 60000L) {
			value = toSeconds(interval);
			return (value > 0 ? value : 1) + "秒前";
		} else if(interval < 2700000L) {
			value = toMinutes(interval);
			return (value > 0 ? value : 1) + "分钟前";
		} else if(interval < 86400000L) {
			value = toHours(interval);
			return (value > 0 ? value : 1) + "小时前";
		} else if(interval < 172800000L) {
			return "昨天"; 
		} else if(interval < 2592000000L) {
			value = toDays(interval);
			return (value > 0 ? value : 1) + "天前";
		} else if(interval < 29030400000L) {
			// 以月为单位显示
			value = toMonths(interval);
			return (value > 0 ? value : 1) + "月前";
		} else {
			// 按年来显示
			value = toDays(interval) / 365;
			return (value > 0 ? value : 1) + "年前";
		}
	}
	
	/**
	 * Each unit is built from the smaller one by integer division, so every step floors.
	 */
	private static long toSeconds(final long interval) {
		  return interval / 1000;
		 }
	private static long toMinutes(final long interval) {
		  return toSeconds(interval) / 60;
	}

	private static long toMonths(final long interval) {
		  return toDays(interval) / 30;
	}

	private static long toDays(final long interval) {
		  return toHours(interval) / 24;
	}

	private static long toHours(final long interval) {
		  return  toMinutes(interval) / 60;
	}
	
	/*****
	 * 判断当前是否有网络连接
	 * @param context
	 * @return true - 没网络连接; false - 有网络连接
	 */
	public static boolean isNetworkUnavailable(Context context) {
		// Starts as true (no network), so a missing service, no active network or any exception
		// all report the network as unavailable.
		boolean result = true;
		try{
			ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			if(connectivity != null) {   
			    NetworkInfo info = connectivity.getActiveNetworkInfo();   
			    if(info != null && info.isConnected()){
			        // Only a network that reports isConnected and is in the CONNECTED state counts
			        // as available.
			        if (info.getState() == NetworkInfo.State.CONNECTED) {   
			        	result = false;
			        }
			    }
			}
		}
		catch(Exception e){}
		return result;
	}
}
