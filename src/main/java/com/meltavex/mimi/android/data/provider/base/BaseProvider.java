/*
 * Generic content provider that hands each query, insert, update, delete and type request to a
 * model chosen from the URI, and owns the SQLite helper those models work on. Subclasses supply
 * the matcher, the code-to-model map, the database name, the version and the upgrade records. If a
 * URI matches nothing, or its code has no map entry, the model is null. The call then returns 0 or
 * null without touching the database. The helper is created lazily and rebuilt whenever the
 * subclass reports a different database name.
 */
package com.meltavex.mimi.android.data.provider.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.meltavex.mimi.android.data.model.BaseModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseProvider extends ContentProvider {

	private DatabaseHelper databaseHelper;
	
	private BaseModel getModel(Uri uri) {
		// An unmatched URI gives NO_MATCH (-1), which is looked up as an ordinary key and finds a
		// model only if the map has an entry for -1.
		return (BaseModel) getModelMap().get(getUriMatcher().match(uri));
	}
	
	protected abstract int getDatabaseVersion();
	
	protected abstract UriMatcher getUriMatcher();
	
	protected abstract Map getModelMap();
	
	protected abstract String getDatabaseName();
	
	/**
	 * Returning null here means DatabaseHelper's onUpgrade does no per-model work.
	 */
	protected ModifiedDBRecord[] getUpgradeRecords() {
		return null;
	}
	
	/**
	 * Synchronized so concurrent provider calls share one helper and cannot race while it is
	 * swapped. Comparing names lets a subclass whose name depends on runtime state, such as the
	 * current user, switch databases: the old helper is closed before a new one is built.
	 */
	protected final synchronized DatabaseHelper getDatabaseHelper() {
		String currentDatabaseName = getDatabaseName();
		if (databaseHelper != null && 
				!currentDatabaseName.equals(databaseHelper.getDbName())) {
			databaseHelper.close();
			databaseHelper = null;
		}
		if (databaseHelper == null) {
			Set models = new HashSet();
			// Passing the map's values through a set means a model mapped under several codes has
			// its table created only once.
			models.addAll(getModelMap().values());
			databaseHelper = new DatabaseHelper(getContext(),
					currentDatabaseName,
					getDatabaseVersion(),
					models,
					getUpgradeRecords());
		}
		return databaseHelper;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		BaseModel model = getModel(uri);
		if (model != null) {
			return model.deleteRows(uri, selection, selectionArgs, getDatabaseHelper(), getContext());
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		BaseModel model = getModel(uri);
		if (model != null) {
			return model.getType(uri);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final BaseModel model = getModel(uri);
		if (model != null) {
			return model.insertRow(uri, values, getDatabaseHelper(), getContext());
		}
		return null;
	}

	/**
	 * Returns true without opening any database; the helper is built on first access through
	 * getDatabaseHelper.
	 */
	@Override
	public boolean onCreate() {
		final Set models = new HashSet();
		models.addAll(getModelMap().values());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		BaseModel model = getModel(uri);
		if (model != null) {
			return model.queryRows(uri, projection, selection, selectionArgs, sortOrder, getDatabaseHelper(), getContext());
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		BaseModel model = getModel(uri);
		if (model != null) {
			DatabaseHelper helper = getDatabaseHelper();
			getContext();
			return model.updateRows(uri, values, selection, selectionArgs, helper);
		}
		return 0;
	}
	
}
