/*
 * Supplies BaseProvider with the settings for a shared database that does not depend on the user.
 * The database is a fixed file named common.db at schema version 2 and holds the account model's
 * table. The URI matcher maps that table's path under the common authority to code 1, and the
 * model map uses the same 1 as its key. BaseProvider chains the two lookups to turn a URI into its
 * model.
 */
package com.meltavex.mimi.android.data.provider;

import android.content.UriMatcher;

import com.meltavex.mimi.android.data.model.AccountModel;
import com.meltavex.mimi.android.data.provider.base.BaseProvider;
import com.meltavex.mimi.android.data.provider.base.ModifiedDBRecord;

import java.util.HashMap;
import java.util.Map;

public class CommonProvider extends BaseProvider {
	
	
	/**
	 * Version 2 lists only the account model, so upgrading a version 1 database runs just that
	 * model's onUpgrade.
	 */
	private static ModifiedDBRecord[] upgradeRecords = new ModifiedDBRecord[] {
		new ModifiedDBRecord(2).addModel(AccountModel.getInstance())
	};
	
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.meltavex.mimi.common", AccountModel.getInstance().tableName, 1);
	}
	
	private static Map modelMap = new HashMap();
	static {
		modelMap.put(1, AccountModel.getInstance());
	}

	
	@Override
	protected final int getDatabaseVersion() {
		return 2;
	}

	@Override
	protected final UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	@Override
	protected final Map getModelMap() {
		return modelMap;
	}

	@Override
	protected final ModifiedDBRecord[] getUpgradeRecords() {
		return upgradeRecords;
	}

	@Override
	protected final String getDatabaseName() {
		return "common.db";
	}
}
