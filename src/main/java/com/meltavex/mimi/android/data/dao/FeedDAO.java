/*
 * Caches FeedItem objects in a provider-backed SQLite table whose columns are single letters a to
 * q, with readItem decoding a row and the write methods encoding the same mapping. Bulk writes try
 * a fast path first: appendItems and insertMapTransaction get the raw SQLiteDatabase through
 * DataProviderManager and run the shared insertSql statement for every item inside one
 * transaction, and only when they return false do insertItemsBulk and saveAllItems fall back to
 * ContentResolver calls. insertSql is static state set by buildInsertSql, which has to run before
 * either transaction method; while it is null, compileStatement fails, the method returns false
 * and the fallback runs. Reads return at most 50 rows ordered by column d, and the Uri overloads
 * let the same code serve another table with the same columns.
 */
package com.meltavex.mimi.android.data.dao;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.meltavex.mimi.android.data.model.FeedDBModel;
import com.meltavex.mimi.android.data.provider.base.DataProviderManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.fragment.feed.data.FeedLBS;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Feed 的 Sqlite 操作
 */
public class FeedDAO {
    // 插入语句
    private static String insertSql;

    /**
     * 读取 消息内容
     * 
     * @param cursor
     * @return
     */
    private static FeedItem readItem(Cursor cursor) {
        // Column map used by every method here: a feedId, b content, c fromType, d inboxId, e
        // from, f backImgUser, g feedType, h leftFriend, i commentCount, j backImgSystem, k liked,
        // l time, m canComment, n location JSON, o likeCount, p voiceLength, q voiceUrl.
        FeedItem item = new FeedItem();
        item.feedId = cursor.getLong(cursor.getColumnIndex("a"));
        item.inboxId = cursor.getLong(cursor.getColumnIndex("d"));
        item.fromType = cursor.getInt(cursor.getColumnIndex("c"));
        item.feedType = cursor.getInt(cursor.getColumnIndex("g"));
        item.parseContent(cursor.getString(cursor
                .getColumnIndex("b")));
        item.voiceLength = cursor.getInt(cursor.getColumnIndex("p"));
        item.voiceUrl = cursor.getString(cursor.getColumnIndex("q"));
        item.from = cursor.getString(cursor.getColumnIndex("e"));
        item.likeCount = cursor.getInt(cursor.getColumnIndex("o"));
        item.time = cursor.getLong(cursor.getColumnIndex("l"));
        item.backImgSystem = cursor.getInt(cursor.getColumnIndex("j"));
        item.backImgUser = cursor.getString(cursor.getColumnIndex("f"));
        // Booleans are stored as 1 or 0; any other stored value reads as false.
        item.liked = 1 == cursor.getInt(cursor.getColumnIndex("k"));
        item.commentCount = cursor.getInt(cursor.getColumnIndex("i"));
        item.canComment = 1 == cursor.getInt(cursor
                .getColumnIndex("m"));
        item.leftFriend = cursor.getInt(cursor.getColumnIndex("h"));
        String jLBS = cursor.getString(cursor.getColumnIndex("n"));
        // Writers store "" for a missing location, so it reads back as a null location instead of
        // an empty FeedLBS.
        if (!TextUtils.isEmpty(jLBS)) {
            item.location = new FeedLBS();
            item.location.parseFromJson(jLBS);
        }
        return item;
    }

    /**
     * 插入或更新 数据库
     * 
     * @param item
     */
    public static void saveItem(Context context, FeedItem item,
            boolean reset) {
        saveItem(context, item, reset, FeedDBModel.getInstance().getUri());
    }

    /**
     * uri names the table: the feed cache or another one with its columns (FriendFeedDBModel).
     */
    public static void saveItem(Context context, FeedItem item,
            boolean reset, Uri uri) {
        ContentValues values = new ContentValues();
        // 更新id
        String whereClause = null;
        String[] whereArgs = null;
        // reset true updates the existing row matched by feed id; false inserts a new row.
        if (reset) {
            whereClause = "a=?";
            whereArgs = new String[] { String.valueOf(item.feedId) };
        }

        values.put("a", item.feedId);
        // Leaving d out of an update keeps the row's stored inbox id, which getAllItems sorts by.
        if (!reset) {
            values.put("d", item.inboxId);
        }
        values.put("g", item.feedType);
        values.put("f", item.backImgUser);
        values.put("k", item.liked ? 1 : 0);
        values.put("i", item.commentCount);
        values.put("h", item.leftFriend);
        values.put("m", item.canComment ? 1 : 0);
        values.put("c", item.fromType);
        values.put("l", item.time);
        values.put("b", item.toContentString());
        values.put("p", item.voiceLength);
        values.put("q", item.voiceUrl);
        values.put("e", item.from);
        values.put("o", item.likeCount);
        // A null location is written as "" so readItem leaves location null.
        values.put("n", null == item.location ? "" : item.location.toJson());
        values.put("j", item.backImgSystem);

        if (reset) {
            // An update matching no feed id changes nothing; it never inserts.
            context.getContentResolver().update(uri, values, whereClause,
                    whereArgs);
        } else {
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * 插入消息Item
     * 
     * @param context
     * @param array
     */
    public static void insertItemsBulk(Context context, ArrayList array) {
        // Returns at once when the single-transaction path wrote every item; otherwise the items
        // go through the provider's bulkInsert.
        if (appendItems(array)) {
            return;
        }
        // The array is sized to the list and filled in iteration order, one ContentValues per
        // item.
        ContentValues[] valuesFeed = new ContentValues[array.size()];
        int count = 0;
        Iterator it = array.iterator();
        while (it.hasNext()) {
            FeedItem item = (FeedItem) it.next();
            ContentValues values = new ContentValues();
            // 更新id
            values.put("a", item.feedId);
            values.put("d", item.inboxId);
            values.put("g", item.feedType);
            values.put("f", item.backImgUser);
            values.put("k", item.liked ? 1 : 0);
            values.put("i", item.commentCount);
            values.put("h", item.leftFriend);
            values.put("m", item.canComment ? 1 : 0);
            values.put("c", item.fromType);
            values.put("l", item.time);
            values.put("b", item.toContentString());
            values.put("p", item.voiceLength);
            values.put("q", item.voiceUrl);
            values.put("e", item.from);
            values.put("o", item.likeCount);
            values.put("n", null == item.location ? "" : item.location.toJson());
            values.put("j", item.backImgSystem);

            valuesFeed[count++] = values;
        }
        context.getContentResolver().bulkInsert(FeedDBModel.getInstance().getUri(),
                valuesFeed);
    }

    /**
     * 保存全部item，只更新数据库中已存在的
     * 
     * @param items
     */
    public static void saveAllItems(HashMap items) {
        // When the transaction path succeeds every item is written with insertSql, new ones
        // included; the loop below, used only after it fails, updates just the items already
        // stored.
        if (insertMapTransaction(items)) {
            return;
        }
        Context context = AppInfo.getContext();
        Set set = items.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry mentry = (Map.Entry) iterator.next();
            FeedItem item = (FeedItem) mentry.getValue();
            // One query per item to check that a row with this feed id exists before updating it.
            FeedItem old = getItem(context, item.feedId);
            if (null != old) {
                saveItem(context, item, true);
            }
        }

    }

    /**
     * Saves the changed items (feed id to item) over their rows in the table at uri.
     */
    public static void saveFeeds(LongSparseArray items, Uri uri) {
        // Iterates by index; the array keys are not read, each row is matched by the item's own
        // feedId.
        for (int i = 0; i < items.size(); i++) {
            saveItem(AppInfo.getContext(), (FeedItem) items.valueAt(i), true, uri);
        }
    }

    // 新消息在一个事务中写入数据库
    public static boolean appendItems(ArrayList array) {
        Context context = AppInfo.getContext();
        ContentProviderClient client = null;
        SQLiteDatabase db = null;
        try {
            // A null database returns false so the caller uses its ContentResolver fallback.
            client = DataProviderManager.acquireClient(context);
            db = DataProviderManager.getDatabase(client);
            if (db == null) {
                return false;
            }
            // All items share one transaction: any exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row written so far.
            db.beginTransaction();
            Iterator it = array.iterator();
            while (it.hasNext()) {
                FeedItem item = (FeedItem) it.next();
                // The statement is compiled per item; placeholders 1 to 17 follow the column order
                // of buildInsertSql with inbox id: a, d, g, f, b, l, e, c, o, p, q, n, j, h, i, m,
                // k.
                SQLiteStatement sqLiteStatement = db
                        .compileStatement(insertSql);
                sqLiteStatement.bindLong(1, item.feedId);
                sqLiteStatement.bindLong(2, item.inboxId);
                sqLiteStatement.bindLong(3, item.feedType);
                bindStringOrNull(sqLiteStatement, 4, item.backImgUser);
                sqLiteStatement.bindString(5, item.toContentString());
                sqLiteStatement.bindLong(6, item.time);
                bindStringOrNull(sqLiteStatement, 7, item.from);
                sqLiteStatement.bindLong(8, item.fromType);
                sqLiteStatement.bindLong(9, item.likeCount);
                sqLiteStatement.bindLong(10, item.voiceLength);
                bindStringOrNull(sqLiteStatement, 11, item.voiceUrl);
                sqLiteStatement.bindString(12,
                        null == item.location ? "" : item.location.toJson());
                sqLiteStatement.bindLong(13, item.backImgSystem);
                sqLiteStatement.bindLong(14, item.leftFriend);
                sqLiteStatement.bindLong(15, item.commentCount);
                sqLiteStatement.bindLong(16, item.canComment ? 1 : 0);
                sqLiteStatement.bindLong(17, item.liked?1:0);
                sqLiteStatement.execute();

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block runs on success, failure and the early null-database return,
            // ending the transaction, closing the database and releasing the client.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (client != null) {
                DataProviderManager.releaseClient(client);
            }
        }
        return true;
    }

    private static void bindStringOrNull(SQLiteStatement statement, int index,
            String value) {
        // bindString throws on a null value, so nullable text fields are bound as SQL NULL
        // instead.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public static FeedItem getItem(Context context, long mid) {
        FeedItem item = null;
        Cursor c = null;
        String[] whereArgs = new String[] { String.valueOf(mid) };
        // The query runs before the try, so a failing query leaves nothing to close.
        c = context.getContentResolver().query(FeedDBModel.getInstance().getUri(), null,
                "a=?", whereArgs, null);
        try {
            // Returns null when no row has this feed id, which saveAllItems uses as its existence
            // test.
            boolean b = c != null && c.moveToFirst();
            if (b) {
                item = readItem(c);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return item;
    }

    /**
     * Same transaction and binding order as appendItems, but over the map's values; the keys are
     * not read.
     */
    private static boolean insertMapTransaction(HashMap items) {
        ContentProviderClient client = null;
        SQLiteDatabase db = null;
        Context context = AppInfo.getContext();
        Set set = items.entrySet();
        Iterator iterator = set.iterator();
        try {
            client = DataProviderManager.acquireClient(context);
            db = DataProviderManager.getDatabase(client);
            if (db == null) {
                return false;
            }
            db.beginTransaction();
            while (iterator.hasNext()) {

                Map.Entry mentry = (Map.Entry) iterator.next();
                FeedItem item = (FeedItem) mentry.getValue();
                SQLiteStatement sqLiteStatement = db
                        .compileStatement(insertSql);
                sqLiteStatement.bindLong(1, item.feedId);
                sqLiteStatement.bindLong(2, item.inboxId);
                sqLiteStatement.bindLong(3, item.feedType);
                bindStringOrNull(sqLiteStatement, 4, item.backImgUser);
                sqLiteStatement.bindString(5, item.toContentString());
                sqLiteStatement.bindLong(6, item.time);
                bindStringOrNull(sqLiteStatement, 7, item.from);
                sqLiteStatement.bindLong(8, item.fromType);
                sqLiteStatement.bindLong(9, item.likeCount);
                sqLiteStatement.bindLong(10, item.voiceLength);
                bindStringOrNull(sqLiteStatement, 11, item.voiceUrl);
                sqLiteStatement.bindString(12,
                        null == item.location ? "" : item.location.toJson());
                sqLiteStatement.bindLong(13, item.backImgSystem);
                sqLiteStatement.bindLong(14, item.leftFriend);
                sqLiteStatement.bindLong(15, item.commentCount);
                sqLiteStatement.bindLong(16, item.canComment ? 1 : 0);
                sqLiteStatement.bindLong(17, item.liked ? 1 : 0);
                sqLiteStatement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (client != null) {
                DataProviderManager.releaseClient(client);
            }
        }
        return true;
    }

    /**
     * Removes the row with this feed id; nothing happens if there is none.
     */
    public static void deleteItem(Context context, long mid) {
        String selection = "a=?";
        String[] selectionArgs = new String[] { String.valueOf(mid) };
        context.getContentResolver().delete(FeedDBModel.getInstance().getUri(), selection,
                selectionArgs);
    }

    /**
     * Builds a REPLACE statement, with which SQLite deletes any row that conflicts on a unique or
     * primary key and inserts the new one; withInboxId adds column d right after a.
     */
    public static void buildInsertSql(boolean withInboxId) {
        StringBuilder sb = new StringBuilder();
        String tableName = FeedDBModel.getInstance().tableName;
        sb.append("REPLACE INTO ");
        sb.append(tableName).append(" (");
        sb.append("a,");
        if (withInboxId)
            sb.append("d,");

        sb.append("g,");
        sb.append("f,");

        sb.append("b,");
        sb.append("l,");
        sb.append("e,");
        sb.append("c,");
        sb.append("o,");

        sb.append("p,");
        sb.append("q,");
        sb.append("n,");
        sb.append("j,");

        sb.append("h,");
        sb.append("i,");
        sb.append("m,");
        sb.append("k)");

        // With the inbox column there are 17 columns and 17 placeholders, matching the 17 binds in
        // the transaction methods.
        if (withInboxId)
            insertSql = sb.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                    .toString();
        else
            sb.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                    .toString();
    }


    /**
     * 读取最近的 50 条 item
     */
    public static ArrayList getAllItems(Context context) {
        // Reads the default feed table.
        return getAllItems(context, FeedDBModel.getInstance().getUri());
    }

    public static ArrayList getAllItems(Context context, Uri uri) {
        ArrayList array = new ArrayList();
        Cursor c = null;
        // "LIMIT 50" rides in the sort order string, so at most the 50 rows with the largest inbox
        // id come back, largest first.
        c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                "d DESC LIMIT 50");
        try {
            // A null or empty cursor gives an empty list, never null.
            if (c == null || c.getCount() == 0) {
                return array;
            } else {
                // An exception from readItem ends the loop and the method returns the items read
                // so far.
                while (c.moveToNext()) {
                    array.add(readItem(c));
                }
            }
        } catch (Exception e) {

        } finally {
            // Closed in finally so the early empty-result return does not leak the cursor.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return array;
    }


    /**
     * 清除全部Item
     */
    public static void deleteAllItems(Context context) {
        deleteAllItems(context, FeedDBModel.getInstance().getUri());
    }

    public static void deleteAllItems(Context context, Uri uri) {
        // A null selection deletes every row of the table at uri.
        context.getContentResolver().delete(uri, null,
                null);
    }

}
