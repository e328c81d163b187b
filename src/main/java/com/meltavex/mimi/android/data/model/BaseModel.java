package com.meltavex.mimi.android.data.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppMethods;

/**
 * BaseModel
 */
public abstract class BaseModel {

	
	public String tableName;

	public BaseModel(String tableName) {
		this.tableName = tableName;
	}

	public final Uri getUri() {
		return Uri.parse("content://" + this.getAuthority() + "/" + this.tableName);
	}

	protected abstract String getAuthority();

	/**
	 * 建表语句
	 */
	public abstract String getCreateTableSql();

	/**
	 * The default migration drops the table and recreates it, so every stored row is lost;
	 * AccountModel and FeedDBModel override it to keep data for one version step.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + this.tableName);
		db.execSQL(this.getCreateTableSql());
	}

	/**
	 * 更新数据
	 */
	public final int updateRows(Uri uri, ContentValues values, String where, String[] whereArgs,
			SQLiteOpenHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uri.getPathSegments().size() > 1) {
			// The id is concatenated into the clause and the caller's where is wrapped in
			// parentheses, so an OR inside it stays within the id test. Example: .../news/5 with
			// where is_read=0 gives _id=5 AND (is_read=0).
			String id = uri.getPathSegments().get(1);
			count = db.update(this.tableName, values, BaseColumns._ID
					+ "="
					+ id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ") " : ""), whereArgs);
		} else {
			count = db.update(this.tableName, values, where, whereArgs);
		}
		// No change notification is sent here, unlike deleteRows and insertRow.
		return count;
	}

	/**
	 * 删除指定数据
	 */
	public final int deleteRows(Uri uri, String where, String[] whereArgs, SQLiteOpenHelper dbHelper, Context context) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		if (uri.getPathSegments().size() > 1) {
			String id = uri.getPathSegments().get(1);
			count = db.delete(this.tableName, BaseColumns._ID
					+ "="
					+ id
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
		} else {
			count = db.delete(this.tableName, where, whereArgs);
		}

		// Observers are notified on the URI passed in after the delete, whether or not any row was
		// removed.
		context.getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 查询数据
	 */
	public final Cursor queryRows(Uri uri, String[] projection, String where, String[] whereArgs,
			String sortOrder, SQLiteOpenHelper dbHelper, Context context) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.tableName);
		qb.setProjectionMap(null);

		if (uri.getPathSegments().size() > 1) {
			String id = uri.getPathSegments().get(1);
			// SQLiteQueryBuilder joins this id test with the where argument using AND.
			qb.appendWhere(BaseColumns._ID + "=" + id);
		}

		// Without a sort order, rows come back by _id ascending.
		String orderBy = TextUtils.isEmpty(sortOrder) ? BaseColumns._ID + " ASC" : sortOrder;

		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException se) {
			se.printStackTrace();
			AppMethods.showMessage(context.getResources().getString(R.string.db_open_fail));
			// When the database cannot be opened, a message is shown and null is returned instead
			// of a cursor.
			return cursor;
		}

		cursor = qb.query(db, projection, where, whereArgs, null, null, orderBy);

		// Registering the URI lets the cursor hear notifyChange calls made for it, such as those
		// in insertRow and deleteRows.
		cursor.setNotificationUri(context.getContentResolver(), uri);

		return cursor;
	}

	/**
	 * 插入数据
	 */
	public final Uri insertRow(Uri uri, ContentValues values, SQLiteOpenHelper dbHelper, Context context) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri insertedUri = null;
		try {
			long rowid = db.insert(this.tableName, null, values);
			// db.insert returns -1 on failure, so a failed or throwing insert returns null and
			// sends no notification; on success the new row id is appended, e.g. .../news with row
			// 12 gives .../news/12.
			if (rowid > 0) {
				insertedUri = ContentUris.withAppendedId(uri, rowid);
				context.getContentResolver().notifyChange(insertedUri, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return insertedUri;
	}

	public final String getType(Uri uri) {
		String dataType = "";

		// Example: .../news/3 gives vnd.android.cursor.item/news, while .../news gives
		// vnd.android.cursor.dir/news.
		if (uri.getPathSegments().size() > 1) {
			dataType = "vnd.android.cursor.item/" + this.tableName;
		} else {
			dataType = "vnd.android.cursor.dir/" + this.tableName;
		}
		return dataType;
	}

	/**
	 * 所有Model的基础数据列
	 */
	public interface BaseColumns {

		/**
		 * 主键
		 */
		public static final String	_ID	=	"_id";
	}
}
