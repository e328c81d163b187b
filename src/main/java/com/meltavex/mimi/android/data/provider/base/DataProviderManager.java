/*
 * Static helpers that let code in the same process reach the user provider's SQLite database
 * directly. Acquire a client, pass it to getDatabase, then release it.
 */
package com.meltavex.mimi.android.data.provider.base;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataProviderManager {
	
	public static SQLiteDatabase getDatabase(ContentProviderClient client) {
		// A provider in another process gives null here, so callers get no database.
		BaseProvider provider = (BaseProvider) client.getLocalContentProvider();
		if (provider != null) {
			return provider.getDatabaseHelper().getWritableDatabase();
		} else {
			return null;
		}
	}
	
	public static void releaseClient(ContentProviderClient client) {
		client.release();
	}
	
	public static ContentProviderClient acquireClient(Context context) {
		return context.getContentResolver().acquireContentProviderClient("com.meltavex.mimi.user");
	}
}
