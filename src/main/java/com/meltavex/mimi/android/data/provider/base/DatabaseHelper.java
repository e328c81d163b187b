/*
 * SQLiteOpenHelper that builds its schema from a set of models, each of which supplies its own
 * create SQL and upgrade logic. On first open, every model's table is created. If the stored
 * version is higher than the requested one, every table is dropped and recreated, losing its rows.
 * If the stored version is lower, only models named in upgrade records newer than it are asked to
 * upgrade.
 */
package com.meltavex.mimi.android.data.provider.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltavex.mimi.android.data.model.BaseModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String databaseName;
	
	private Set models;
	

	private ModifiedDBRecord[] upgradeRecords;
	
	public DatabaseHelper(Context context, String databaseName, int version, Set models, ModifiedDBRecord[] upgradeRecords) {
		// The cursor factory is null, so default cursors are used. The name is also kept so
		// BaseProvider can notice when it must switch databases.
		super(context, databaseName, null, version);
		this.databaseName = databaseName;
		this.models = models;
		this.upgradeRecords = upgradeRecords;
	}
	
	public final String getDbName() {
		return databaseName;
	}
	
	private void createTables(SQLiteDatabase db) {
		for (Iterator iterator = models.iterator(); iterator.hasNext();) {
			BaseModel model = (BaseModel) iterator.next();
			db.execSQL(model.getCreateTableSql());
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Iterator iterator = models.iterator(); iterator.hasNext();) {
			BaseModel model = (BaseModel) iterator.next();
			db.execSQL("DROP TABLE IF EXISTS " + model.tableName);
		}
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (upgradeRecords != null) {
			Set modifiedModels = new HashSet();
			for (int i = 0; i < upgradeRecords.length; i ++) {
				ModifiedDBRecord record = upgradeRecords[i];
				// A record counts when its version is in the range (oldVersion, newVersion]; going
				// from 1 to 4, the records for 2, 3 and 4 all count. Because they go into a set, a
				// model listed in several records is upgraded once, with the full old and new
				// versions.
				if (record.version > oldVersion && record.version <= newVersion) {
					modifiedModels.addAll(record.models);
				}
			}
			for (Iterator iterator = modifiedModels.iterator(); iterator.hasNext();) {
				BaseModel model = (BaseModel) iterator.next();
				model.onUpgrade(db, oldVersion, newVersion);
			}
		}
	}
	
}
