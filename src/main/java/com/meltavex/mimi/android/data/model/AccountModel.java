/*
 * Describes the account table under the com.meltavex.mimi.common authority as a lazily created
 * singleton that supplies its create statement and migrates the schema between versions.
 */
package com.meltavex.mimi.android.data.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * 账号表 model
 */
public class AccountModel extends BaseModel {

	private AccountModel(String tableName) {
		super(tableName);
	}
	private static AccountModel accountInstance;

	public static AccountModel getInstance() {
		if (accountInstance == null) {
			accountInstance = new AccountModel("account");
		}
		return accountInstance;
	}

	@Override
	protected final String getAuthority() {
		return "com.meltavex.mimi.common";
	}

	@Override
	public final String getCreateTableSql() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(this.tableName);
		builder.append("(");
		builder.append("_id" + " INTEGER PRIMARY KEY,");
		builder.append("user_id" + " INTEGER,");
        // UNIQUE ON CONFLICT REPLACE on account makes a second insert with the same account
        // replace the earlier row.
        builder.append("account" + " TEXT UNIQUE ON CONFLICT REPLACE,");
		builder.append("pwd" + " TEXT,");
		builder.append("sessionkey" + " TEXT,");
		builder.append("secretkey" + " TEXT,");
		builder.append("rr_uid" + " INTEGER,");
		builder.append("sina_id" + " INTEGER,");
		builder.append("login_time" + " INTEGER,");
		builder.append("isdefault" + " INTEGER");
		builder.append(");");
		return builder.toString();
	}

	/**
	 * Declares no column names beyond _ID; the other columns exist only as literals in
	 * getCreateTableSql.
	 */
	public final static class AccountColumn implements BaseColumns {
	};

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1-to-2 step is migrated in place by adding sina_id; an exception is swallowed
		// and the transaction ends without success, so it rolls back. Any other pair, for example
		// 1 to 3, falls to BaseModel, which drops the table and its rows.
		if(oldVersion == 1 && newVersion == 2){
			try{
				db.beginTransaction();
				db.execSQL("alter table "+ tableName + " add "+ "sina_id" +" INTEGER;");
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
