/*
 * Describes the feed table under the com.meltavex.mimi.user authority as a lazily created
 * singleton, with its create statement and a version step that adds columns in place.
 */
package com.meltavex.mimi.android.data.model;

import android.database.sqlite.SQLiteDatabase;

public class FeedDBModel extends BaseModel {
	private FeedDBModel(String tableName) {
		super(tableName);
	}
	private static FeedDBModel feedInstance;
	public static FeedDBModel getInstance() {
		if (feedInstance == null) {
			feedInstance =new FeedDBModel("feed");
		}
		return feedInstance;
	}

	@Override
	protected final String getAuthority() {
		return "com.meltavex.mimi.user";
	}

	@Override
	public final String getCreateTableSql() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		// The table name is written as the literal feed here, the same value getInstance passes to
		// the constructor.
		builder.append("feed");
		builder.append("(").append("_id").append(" INTEGER PRIMARY KEY,");
		// Column a is UNIQUE ON CONFLICT REPLACE, so inserting a row with an existing a value
		// replaces that row.
		builder.append("a").append(" LONG UNIQUE ON CONFLICT REPLACE,");
		builder.append("d").append(" LONG,");
		builder.append("g").append(" INTEGER,");
		builder.append("b").append(" TEXT,");
		builder.append("p").append(" INTEGER,");
		builder.append("q").append(" TEXT,");
		builder.append("f").append(" TEXT,");
		builder.append("n").append(" TEXT,");
		builder.append("j").append(" INTEGER,");
		builder.append("l").append(" LONG,");
		builder.append("e").append(" TEXT,");
		builder.append("h").append(" INTEGER,");
		builder.append("i").append(" INTEGER,");
		builder.append("m").append(" INTEGER,");
		builder.append("k").append(" INTEGER,");
		builder.append("o").append(" INTEGER,");
		builder.append("c").append(" INTEGER");
		builder.append(");");
		return builder.toString();
	}

	public final static class FeedColumns implements BaseColumns {
	};

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Going from version 1 to 2 adds p and q, which getCreateTableSql already includes for a
		// fresh table; a failure rolls the transaction back silently. Any other version pair drops
		// and recreates the table through BaseModel.
		if(oldVersion == 1 && newVersion == 2){
			try{
				db.beginTransaction();
				db.execSQL("alter table "+ tableName + " add "+ "p" +" INTEGER;");
				db.execSQL("alter table "+ tableName + " add "+ "q" +" TEXT;");
				db.setTransactionSuccessful();
			}catch (Exception e) {
			}finally{
				db.endTransaction();
			}
		}else{
			super.onUpgrade(db,oldVersion,newVersion);
		}
	}
}
