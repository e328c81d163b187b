/*
 * Stores login accounts in the table behind AccountModel's content URI and keeps the current
 * user's circle in the "circle" shared preferences. saveAccount first clears the isdefault flag on
 * every row and then writes the given account with isdefault 1, so after a successful call
 * getDefaultAccount returns that account. The password is passed through encode on the way in and
 * again on the way out; XOR with the same key twice gives back the original character, so callers
 * always see the plain value. setDefaultSinaId, setDefaultRrUid and clearDefault only touch the
 * row flagged as default and change nothing when there is none.
 */
package com.meltavex.mimi.android.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.meltavex.mimi.android.data.model.AccountModel;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.utils.UserInfo;

public class AccountDao {

	/**
	 * 每个字符与十进制数字99按位异或: 字符'c' 转整数99，才好按位异或
	 */
	private static char xorKey = 'c';

	/**
	 * 保存默认账户的新浪ID
	 * @param context
	 * @param sinaId
	 */
	public static void setDefaultSinaId(Context context, double sinaId) {
		// A null context returns without writing anything.
		if (context == null) {
			return;
		}
		Cursor c = null;
		try {
			// The query only checks that a default row exists; the update below uses the same
			// isdefault=1 selection, so with no default row nothing is written.
			c = context.getContentResolver().query(
					AccountModel.getInstance().getUri(), new String[] { "_id" }, "isdefault = 1", null, null);
			boolean b = c != null && c.moveToFirst();
			if (b) {	
				ContentValues values = new ContentValues();
				// The Sina id is kept as a double, matching the double read back by
				// getDefaultAccount.
				values.put("sina_id", sinaId);
				context.getContentResolver().update(AccountModel.getInstance().getUri(), values, "isdefault=1", null);
			}
		} catch (Exception e) {
			
		} finally {
			// Runs whether the query or update succeeded or threw, so the cursor never stays open;
			// any exception is swallowed and the caller gets no signal.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 设置默认账户的人人id
	 * @param context
	 * @param rrId
	 */
	public static void setDefaultRrUid(Context context, long rrId) {
		if (context == null) {
			return;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					AccountModel.getInstance().getUri(), new String[] { "_id" }, "isdefault = 1", null, null);
			// Same existence check as setDefaultSinaId; the Renren id is written only to the
			// default row.
			boolean b = c != null && c.moveToFirst();
			if (b) {	
				ContentValues values = new ContentValues();
				values.put("rr_uid", rrId);
				context.getContentResolver().update(AccountModel.getInstance().getUri(), values, "isdefault=1", null);
			}
		} catch (Exception e) {
			
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 保存当前用户所在的圈子 (id 0 表示没有)
	 */
	public static void saveCircle(Context context, long circleId, String circleName) {
		// Keys are prefixed with the user id so each user keeps their own circle, e.g. user 42
		// writes "42circle_id" and "42circle_name"; commit writes synchronously and its result is
		// ignored.
		String user = String.valueOf(UserInfo.getInstance().getUserId());
		context.getSharedPreferences("circle", Context.MODE_PRIVATE).edit()
				.putLong(user + "circle_id", circleId).putString(user + "circle_name", circleName).commit();
	}

	/**
	 * Writes exactly the same keys as saveCircle, so getCircle cannot tell the two apart.
	 */
	public static void saveBindCircle(Context context, long circleId, String circleName) {
		saveCircle(context, circleId, circleName);
	}

	/**
	 * 当前用户所在的圈子: circle_id, circle_name
	 */
	public final JsonObject getCircle(Context context) {
		// The user id must match the one used by saveCircle; when nothing was saved the result
		// holds circle_id 0 and circle_name "".
		String user = String.valueOf(UserInfo.getInstance().getUserId());
		SharedPreferences prefs = context.getSharedPreferences("circle", Context.MODE_PRIVATE);
		JsonObject circle = new JsonObject();
		circle.put("circle_id", prefs.getLong(user + "circle_id", 0));
		circle.put("circle_name", prefs.getString(user + "circle_name", ""));
		return circle;
	}

	/**
	 * 对字符串加密 encode（异或，再次调用即解密）
	 * 
	 * @param str
	 * @return
	 */
	private static String encode(String str) {
		// Null in gives null out, so an empty pwd column reads back as null.
		if (str == null) {
			return null;
		}
		char[] bs = str.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bs.length; i++) {
			// Each char is XORed with 99, e.g. 'a' (97) ^ 99 = 2 and 2 ^ 99 = 97, which is why one
			// method both encodes and decodes.
			sb.append((char) ((bs[i]) ^ xorKey));
		}
		return sb.toString();
	}
	////////////////////////////////////////////////////////////

	/**
	 * 删除所有默认
	 * @return
	 */
	public static boolean clearDefault(Context context){
		// Returns false for a null context or any exception, and true otherwise, whether or not a
		// default row existed.
		if (context==null) {
			return false;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(
					AccountModel.getInstance().getUri(), new String[] { "_id" }, "isdefault = 1", null, null);
			boolean b = c != null && c.moveToFirst();
			if (b) {	
				ContentValues values = new ContentValues();
				values.put("isdefault", "0");
				context.getContentResolver().update(AccountModel.getInstance().getUri(), values, "isdefault=1", null);
			}
		} catch (Exception e) {
			// Return inside catch still runs the finally block, so the cursor is closed.
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return true;
	}
	
	
	public final boolean saveAccount(JsonObject jAccount, Context context) {
		if (context == null) {
			return false;
		}
		long user_id = jAccount.getLong("user_id");
		double sinaId = jAccount.getDouble("sina_id");
		long rrIid = jAccount.getLong("rr_uid");
		String account = jAccount.getString("account");

		String password = jAccount.getString("pwd");

		String secretkey = jAccount.getString("secretkey");

		String sessionkey = jAccount.getString("sessionkey");

		long login_time = jAccount.getLong("login_time");
		Cursor c = null;
		try {
			// The lookup by account decides update versus insert below; String.valueOf turns a
			// null account into the text "null".
			c = context.getContentResolver().query(
					AccountModel.getInstance().getUri(), new String[] { "_id" }, "account=?", new String[] { String.valueOf(account) }, null);
			// 存在则更新
			// 清除默认
			ContentValues values = new ContentValues();
			// Clearing every default before writing makes the account saved here the default one;
			// if a later step throws, this clearing has already happened.
			values.put("isdefault", "0");
			context.getContentResolver().update(AccountModel.getInstance().getUri(), values, "isdefault=1", null);
			
			// An existing row for the account is overwritten column by column in place; otherwise
			// a new row is inserted with the same values.
			if (c != null && c.moveToFirst()) {	
				ContentValues values2 = new ContentValues();
				values2.put("user_id", user_id);
				values2.put("rr_uid", rrIid);
				values2.put("sina_id", sinaId);
				values2.put("account", account);
				// The password is stored XORed, never as given.
				values2.put("pwd", encode(password));
				values2.put("sessionkey", sessionkey);
				values2.put("secretkey", secretkey);
				values2.put("login_time", login_time);
				values2.put("isdefault", "1");
				context.getContentResolver().update(AccountModel.getInstance().getUri(), values2, "account=?", new String[] { String.valueOf(account) });
			} else {
				// 不存在则插入  
				ContentValues values2 = new ContentValues();
				values2.put("user_id", user_id);
				values2.put("rr_uid", rrIid);
				values2.put("sina_id", sinaId);
				values2.put("account", account);
				values2.put("pwd", encode(password));
				values2.put("sessionkey", sessionkey);
				values2.put("secretkey", secretkey);
				values2.put("login_time", login_time);
				values2.put("isdefault", "1");
				context.getContentResolver().insert(AccountModel.getInstance().getUri(), values2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any provider failure is printed and reported as false; the cursor is still closed in
			// finally.
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return true;
	}

	/**
	 * 获取默认用户
	 * @param context
	 * @return
	 */
	public final JsonObject getDefaultAccount(Context context) {
		if (context == null) {
			return null;
		}
		JsonObject jo = null;
		Cursor c = null;
		try {
			// A null projection returns all columns, which the getColumnIndexOrThrow calls below
			// rely on.
			c = context.getContentResolver().query(
					AccountModel.getInstance().getUri(), null, "isdefault = 1", null, null);
			if (c != null && c.moveToFirst()) {	
				// 存在默认账户
				jo = new JsonObject();
				// A missing column throws here and the method returns null through the catch.
				int columnIndexOrThrow_account = c
						.getColumnIndexOrThrow("account");
				int columnIndexOrThrow_pwd = c.getColumnIndexOrThrow("pwd");
				int columnIndexOrThrow_sessionkey = c.getColumnIndexOrThrow("sessionkey");
				int columnIndexOrThrow_secretkey = c.getColumnIndexOrThrow("secretkey");
				int columnIndexOrThrow_login_time = c.getColumnIndexOrThrow("login_time");
				int columnIndexOrThrow_user_id = c.getColumnIndexOrThrow("user_id");
				int columnIndexOrThrow_rrId = c.getColumnIndexOrThrow("rr_uid");
				int columnIndexOrThrow_sinaid = c.getColumnIndexOrThrow("sina_id");
				
				jo.put("user_id", c.getLong(columnIndexOrThrow_user_id));
				jo.put("account", c.getString(columnIndexOrThrow_account));
				// Applying encode again restores the plain password that saveAccount was given.
				jo.put("pwd", encode(c
						.getString(columnIndexOrThrow_pwd)));
				jo.put("sessionkey", c.getString(columnIndexOrThrow_sessionkey));
				jo.put("secretkey", c
						.getString(columnIndexOrThrow_secretkey));
				jo.put("login_time", c.getLong(columnIndexOrThrow_login_time));
				jo.put("rr_uid", c.getLong(columnIndexOrThrow_rrId));
				jo.put("sina_id", c.getDouble(columnIndexOrThrow_sinaid));
				// isdefault is set to 1 directly because the selection only matches default rows.
				jo.put("isdefault", 1l);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Null both when no default row exists and when the read failed, so callers cannot tell
		// these apart.
		return jo;
	}
}
