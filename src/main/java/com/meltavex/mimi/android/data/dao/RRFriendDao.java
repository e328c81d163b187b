/*
 * Stores and searches a local copy of friend entries in the renren_fridends table through the
 * ContentResolver. saveFriends writes each RenRenFridendsItem together with a pinyin form of its
 * name from RenRenFriendsFragment.toPinyin, and queryFriends searches either the name or that
 * pinyin column, then rebuilds items from the result rows.
 */
package com.meltavex.mimi.android.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltavex.mimi.android.data.model.RenRenFriendModel;
import com.meltavex.mimi.android.data.model.RenRenFriendModel.RenRenFriendColumn;
import com.meltavex.mimi.android.friends.RenRenFridendsItem;
import com.meltavex.mimi.android.friends.RenRenFriendsFragment;
import com.meltavex.mobile.android.network.talk.db.orm.util.Log;

import java.util.ArrayList;

public class RRFriendDao {
	/**
	 * 查询好友
	 */
	public static ArrayList queryFriends(Context context, String key) {
		ArrayList mRenRenFridendsItem = new ArrayList();
		Cursor cursor = null;
		// A null or empty key lists every friend; otherwise a row matches when the name or the
		// pinyin column contains key anywhere, e.g. key "li" matches any friend whose pinyin
		// contains "li". A % or _ inside key keeps its LIKE wildcard meaning.
		if (TextUtils.isEmpty(key)) {
			cursor = context.getContentResolver().query(
					RenRenFriendModel.getInstance().getUri(),
					new String[] {
							RenRenFriendColumn.RENREN_ID,
							RenRenFriendColumn.RENREN_HEADURL,
							RenRenFriendColumn.RENREN_NAME,
							RenRenFriendColumn.RENREN_UNIVERSITY,
							RenRenFriendColumn.RENREN_ENGLISH_NAME },
					null, null, null);
		} else {
			String selection = RenRenFriendColumn.RENREN_NAME + " like ?"
					+ " or " + RenRenFriendColumn.RENREN_ENGLISH_NAME
					+ " like ?";
			String[] selectionArgs = { "%" + key + "%", "%" + key + "%" };
			cursor = context.getContentResolver().query(
					RenRenFriendModel.getInstance().getUri(),
					new String[] {
							RenRenFriendColumn.RENREN_ID,
							RenRenFriendColumn.RENREN_HEADURL,
							RenRenFriendColumn.RENREN_NAME,
							RenRenFriendColumn.RENREN_UNIVERSITY,
							RenRenFriendColumn.RENREN_ENGLISH_NAME },
					selection, selectionArgs, null);
		}
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Columns are read by position, so indexes 0 to 3 must follow the
						// projection order above: id, head URL, name, university.
						long renrenId = cursor.getLong(0);
						String headUrl = cursor.getString(1);
						String name = cursor.getString(2);
						String school = cursor.getString(3);
						RenRenFridendsItem renrenFriend = new RenRenFridendsItem();
						renrenFriend.setRenrenId(renrenId);
						renrenFriend.setHeadUrl(headUrl);
						renrenFriend.setName(name);
						renrenFriend.setSchool(school);
						mRenRenFridendsItem.add(renrenFriend);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// 出错时返回已读取的好友
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mRenRenFridendsItem;
	}
	/**
	 * 保存好友
	 */
	public static void saveFriends(ArrayList mFridendsList, Context context) {
		ContentValues values = new ContentValues();
		// One ContentValues is reused; each pass puts all five keys, so nothing from the previous
		// friend carries over. renren_id is UNIQUE ON CONFLICT REPLACE, so saving a friend already
		// stored replaces its row. Each element must be a RenRenFridendsItem or the cast throws;
		// an empty list inserts nothing.
		for (RenRenFridendsItem renRenFridendsItem : (ArrayList<RenRenFridendsItem>) mFridendsList) {
			values.put(RenRenFriendColumn.RENREN_ID, renRenFridendsItem
					.getRenrenId());
			values.put(RenRenFriendColumn.RENREN_HEADURL, renRenFridendsItem
					.getHeadUrl());
			values
					.put(RenRenFriendColumn.RENREN_NAME, renRenFridendsItem
							.getName());
			values.put(RenRenFriendColumn.RENREN_UNIVERSITY,
					renRenFridendsItem.getSchool());
			Log.d("TAG", RenRenFriendsFragment
					.toPinyin(renRenFridendsItem.getName()));
			values.put(RenRenFriendColumn.RENREN_ENGLISH_NAME,
					RenRenFriendsFragment.toPinyin(renRenFridendsItem.getName()));
			context.getContentResolver().insert(
					RenRenFriendModel.getInstance().getUri(), values);
		}
	}
	/**
	 * 删除所有好友
	 */
	public static void clearAll(Context context) {
		// A null selection removes every stored friend.
		context.getContentResolver().delete(
				RenRenFriendModel.getInstance().getUri(), null, null);
	}
}
