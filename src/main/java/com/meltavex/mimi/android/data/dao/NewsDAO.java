/*
 * Reads and writes rows of the news table through the ContentResolver, addressing NewsDBModel's
 * table URI in every method and matching single rows by feed_id. insertNews and updateNews copy
 * NewsModel fields into the same eleven columns, and findById and queryNews map those columns back
 * into a NewsModel. loadAll runs queryNews twice, unread rows first, and queryNews reports each
 * unread feedId to NewsDataManager as it goes. The notify_count and last_notify_id columns also
 * feed table-wide sum and max queries; markRead clears the count for one feed and resetNotifyCount
 * clears it for all.
 */
package com.meltavex.mimi.android.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.mimi.android.data.model.NewsDBModel;
import com.meltavex.mimi.android.fragment.news.NewsDataManager;
import com.meltavex.mimi.android.fragment.news.NewsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * NewsDao news的增删查改
 */
public class NewsDAO {
	/**
	 * 插入news
	 */
	public static void insertNews(Context context, NewsModel newsModel) {
		// The news table declares feed_id UNIQUE ON CONFLICT REPLACE, so inserting a model whose
		// feedId already exists replaces that row instead of adding a second one; _id is not put,
		// so the database assigns it.
		ContentValues values = new ContentValues();
		values.put(NewsDBModel.NewsColumn.FEED_ID, newsModel.feedId);
		values.put(NewsDBModel.NewsColumn.FEED_TYPE, newsModel.feedType);
		values.put(NewsDBModel.NewsColumn.FEED_BG_IMAGE_URL,
				newsModel.backImageUrl);
		values.put(NewsDBModel.NewsColumn.FEED_SYS_BG_ID,
				newsModel.backImageSystem);
		values.put(NewsDBModel.NewsColumn.FEED_CONTENT, newsModel.content);
		values.put(NewsDBModel.NewsColumn.FEED_VOICE_LENGTH,
				newsModel.voiceLength);
		values.put(NewsDBModel.NewsColumn.LAST_NOTIFY_ID,
				newsModel.lastNotifyId);
		values.put(NewsDBModel.NewsColumn.LAST_NOTIFY_TIME,
				newsModel.lastNotifyTime);
		values.put(NewsDBModel.NewsColumn.NOTIFY_COUNT, newsModel.notifyCount);
		values.put(NewsDBModel.NewsColumn.NOTIFY_TYPE, newsModel.notifyFeedType);
		values.put(NewsDBModel.NewsColumn.IS_READ, newsModel.notifyState);
		context.getContentResolver().insert(
				NewsDBModel.getInstance().getUri(),
				values
				);
	}
	/**
	 * 更新news
	 */
	public static void updateNews(Context context, NewsModel newsModel) {
		ContentValues values = new ContentValues();
		// Matches on feed_id, which is unique, so at most one row changes; if no row has this
		// feedId nothing is written, and only insertNews creates missing rows.
		String selection = NewsDBModel.NewsColumn.FEED_ID + "=?";
		String[] selectionArgs = { String.valueOf(newsModel.feedId) };
		// feed_id is written back with the same value it was selected by, so the row keeps its
		// key.
		values.put(NewsDBModel.NewsColumn.FEED_ID, newsModel.feedId);
		values.put(NewsDBModel.NewsColumn.FEED_TYPE, newsModel.feedType);
		values.put(NewsDBModel.NewsColumn.FEED_BG_IMAGE_URL,
				newsModel.backImageUrl);
		values.put(NewsDBModel.NewsColumn.FEED_SYS_BG_ID,
				newsModel.backImageSystem);
		values.put(NewsDBModel.NewsColumn.FEED_CONTENT, newsModel.content);
		values.put(NewsDBModel.NewsColumn.FEED_VOICE_LENGTH,
				newsModel.voiceLength);
		values.put(NewsDBModel.NewsColumn.LAST_NOTIFY_ID,
				newsModel.lastNotifyId);
		values.put(NewsDBModel.NewsColumn.LAST_NOTIFY_TIME,
				newsModel.lastNotifyTime);
		values.put(NewsDBModel.NewsColumn.NOTIFY_COUNT, newsModel.notifyCount);
		values.put(NewsDBModel.NewsColumn.NOTIFY_TYPE, newsModel.notifyFeedType);
		values.put(NewsDBModel.NewsColumn.IS_READ, newsModel.notifyState);
		context.getContentResolver().update(
				NewsDBModel.getInstance().getUri(), values,
				selection, selectionArgs);
	}
	/**
	 * 通过feedId找news
	 */
	public static NewsModel findById(Context context, long feedId) {
		// Stays null unless a row matches; if a column read throws after the model is created, the
		// partly filled model is still returned and the exception is only printed.
		NewsModel targetNews = null;
		Cursor cursor = null;
		String selection = NewsDBModel.NewsColumn.FEED_ID + "=?";
		String[] selectionArgs = { String.valueOf(feedId) };
		// A null projection returns every column, which the getColumnIndex lookups below rely on.
		cursor = context.getContentResolver().query(
				NewsDBModel.getInstance().getUri(), null, selection,
				selectionArgs, null);
		try {
			if (cursor != null) {
				// Only the first row is read; feed_id is unique, so there is at most one.
				if (cursor.moveToFirst()) {
					targetNews = new NewsModel();
					targetNews.feedId = cursor.getLong(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_ID));
					targetNews.feedType = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_TYPE));
					targetNews.backImageUrl = cursor.getString(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_BG_IMAGE_URL));
					targetNews.backImageSystem = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_SYS_BG_ID));
					targetNews.content = cursor.getString(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_CONTENT));
					targetNews.voiceLength = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.FEED_VOICE_LENGTH));
					targetNews.lastNotifyId = cursor.getLong(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.LAST_NOTIFY_ID));
					targetNews.lastNotifyTime = cursor.getLong(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.LAST_NOTIFY_TIME));
					targetNews.notifyCount = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.NOTIFY_COUNT));
					targetNews.notifyFeedType = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.NOTIFY_TYPE));
					targetNews.notifyState = cursor.getInt(cursor
							.getColumnIndex(NewsDBModel.NewsColumn.IS_READ));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return targetNews;
	}
	/**
	 * 通过feedId把news标记为已读
	 */
	public static void markRead(Context context, long feedId) {
		// Sets is_read to 1 and clears notify_type and notify_count for one feed, leaving the
		// other columns as they are; clearing the count removes this feed's share from
		// sumNotifyCount. An unknown feedId updates nothing.
		String selection = NewsDBModel.NewsColumn.FEED_ID + "=?";
		String[] selectionArgs = { String.valueOf(feedId) };
		ContentValues values = new ContentValues();
		values.put(NewsDBModel.NewsColumn.IS_READ, 1);
		values.put(NewsDBModel.NewsColumn.NOTIFY_TYPE, 0);
		values.put(NewsDBModel.NewsColumn.NOTIFY_COUNT, 0);
		context.getContentResolver().update(
				NewsDBModel.getInstance().getUri(), values,
				selection, selectionArgs);
	}
	/**
	 * 删除某个id下的news
	 */
	public static void deleteById(Context context, long feedId) {
		String selection = NewsDBModel.NewsColumn.FEED_ID + "=?";
		String[] selectionArgs = { String.valueOf(feedId) };
		context.getContentResolver().delete(
				NewsDBModel.getInstance().getUri(), selection,
				selectionArgs);
	}
	/**
	 * 查询所有news，未读的在前，已读的在后
	 */
	public static List loadAll(Context context) {
		// Unread rows (is_read 0) come first, then read rows (is_read 1), each group newest
		// last_notify_time first. Example: unread rows at times 30 and 10 and a read row at 20
		// give the order 30, 10, 20. A row whose is_read holds any other value, or null, matches
		// neither query and is left out.
		List newsModelList = new ArrayList();
		String selection = NewsDBModel.NewsColumn.IS_READ + "=?";
		String[] selectionArgs = { "0" };
		List list1 = queryNews(context, selection, selectionArgs);
		if (list1 != null && list1.size() > 0) {
			newsModelList.addAll(list1);
		}
        
		String selection2 = NewsDBModel.NewsColumn.IS_READ + "=?";
		String[] selectionArgs2 = { "1" };
		List list2 = queryNews(context, selection2, selectionArgs2);
		if (list2 != null && list2.size() > 0) {
			newsModelList.addAll(list2);
		}
		return newsModelList;
	}
	/**
	 * 按条件查询news，按上次通知时间倒序
	 */
	private static List queryNews(Context context, String selection,
			String[] selectionArgs) {
		// Unlike findById, a read that throws mid-loop keeps the rows already added and returns
		// them; with no cursor or no rows the list is empty, never null.
		List newsModelList = new ArrayList();
		Cursor cursor = null;
		NewsModel newsModel = null;
		cursor = context.getContentResolver().query(
				NewsDBModel.getInstance().getUri(), null, selection,
				selectionArgs,
				NewsDBModel.NewsColumn.LAST_NOTIFY_TIME + " DESC");
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						newsModel = new NewsModel();
						newsModel.feedId = cursor.getLong(cursor
								.getColumnIndex(NewsDBModel.NewsColumn.FEED_ID));
						newsModel.feedType = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.FEED_TYPE));
						newsModel.backImageUrl = cursor
								.getString(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.FEED_BG_IMAGE_URL));
						newsModel.backImageSystem = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.FEED_SYS_BG_ID));
						newsModel.content = cursor
								.getString(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.FEED_CONTENT));
						newsModel.voiceLength = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.FEED_VOICE_LENGTH));
						newsModel.lastNotifyId = cursor
								.getLong(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.LAST_NOTIFY_ID));
						newsModel.lastNotifyTime = cursor
								.getLong(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.LAST_NOTIFY_TIME));
						newsModel.notifyCount = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.NOTIFY_COUNT));
						newsModel.notifyFeedType = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.NOTIFY_TYPE));
						newsModel.notifyState = cursor
								.getInt(cursor
										.getColumnIndex(NewsDBModel.NewsColumn.IS_READ));
						// Each unread row is passed to NewsDataManager.markNews while loading, so
						// every call has this side effect once per unread row.
						if (newsModel.notifyState == 0) {
							NewsDataManager.getInstance().markNews(
									newsModel.feedId);
						}
						newsModelList.add(newsModel);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newsModelList;
	}
	/**
	 * Asks for the single aggregate column sum(notify_count) over all rows and reads it at index
	 * 0. Example: counts 2, 0 and 5 give 7. A null cursor, no row, or an exception gives 0.
	 */
	public static int sumNotifyCount(Context context) {
		Cursor cursor = context.getContentResolver().query(
				NewsDBModel.getInstance().getUri(),
				new String[] { "sum(" + NewsDBModel.NewsColumn.NOTIFY_COUNT
						+ ")" }, null, null, null);
		int result = 0;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result += cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * Clears notify_count on every row but, unlike markRead, leaves is_read and notify_type as
	 * they are; afterwards sumNotifyCount returns 0.
	 */
	public static void resetNotifyCount(Context context) {
		ContentValues values = new ContentValues();
		values.put(NewsDBModel.NewsColumn.NOTIFY_COUNT, 0);
		context.getContentResolver().update(
				NewsDBModel.getInstance().getUri(), values, null,
				null);
	}
	/**
	 * Same pattern as sumNotifyCount with max(last_notify_id): the largest stored id across all
	 * rows, or 0 on a null cursor, no row or an exception.
	 */
	public static long maxNotifyId(Context context) {
		Cursor cursor = context.getContentResolver().query(
				NewsDBModel.getInstance().getUri(),
				new String[] { "max(" + NewsDBModel.NewsColumn.LAST_NOTIFY_ID
						+ ")" }, null, null, null);
		long result = 0;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result += cursor.getLong(0);
				}
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * A null selection deletes every news row.
	 */
	public static void deleteAll(Context context) {
		context.getContentResolver().delete(
				NewsDBModel.getInstance().getUri(), null, null);
	}
}
