/*
 * Configures BaseProvider for a per-user database whose file name is built from the signed-in
 * user's id, giving each user a separate store at schema version 4. Five model tables are
 * reachable under the user authority. Each table's matcher code is also its key in the model map.
 * The upgrade records say which models changed at versions 2, 3 and 4, so DatabaseHelper upgrades
 * only the models that changed after the device's stored version.
 */
package com.meltavex.mimi.android.data.provider;

import android.content.UriMatcher;

import com.meltavex.mimi.android.data.model.CircleFeedModel;
import com.meltavex.mimi.android.data.model.FeedDBModel;
import com.meltavex.mimi.android.data.model.FriendFeedDBModel;
import com.meltavex.mimi.android.data.model.NewsDBModel;
import com.meltavex.mimi.android.data.model.RenRenFriendModel;
import com.meltavex.mimi.android.data.provider.base.BaseProvider;
import com.meltavex.mimi.android.data.provider.base.ModifiedDBRecord;
import com.meltavex.mimi.android.utils.UserInfo;
import com.meltavex.mobile.android.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

public class UserProvider extends BaseProvider {
	
	/**
	 * For example, upgrading from version 2 to 4 picks the records for 3 and 4. Only the news,
	 * friend feed and circle feed models are upgraded; the feed model, changed at 2, is skipped.
	 */
	private static ModifiedDBRecord[] upgradeRecords = new ModifiedDBRecord[] {
		new ModifiedDBRecord(2).addModel(FeedDBModel.getInstance()),
		
		new ModifiedDBRecord(3).addModel(NewsDBModel.getInstance()),

		new ModifiedDBRecord(4).addModel(FriendFeedDBModel.getInstance()).addModel(CircleFeedModel.getInstance())
	};
	
	/**
	 * Codes 1 to 5 are also the keys of modelMap; keep both tables in step.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {		
		uriMatcher.addURI("com.meltavex.mimi.user", NewsDBModel.getInstance().tableName, 1);
		uriMatcher.addURI("com.meltavex.mimi.user", RenRenFriendModel.getInstance().tableName, 2);
		uriMatcher.addURI("com.meltavex.mimi.user", FeedDBModel.getInstance().tableName, 3);
		uriMatcher.addURI("com.meltavex.mimi.user", FriendFeedDBModel.getInstance().tableName, 4);
		uriMatcher.addURI("com.meltavex.mimi.user", CircleFeedModel.getInstance().tableName, 5);
	}
	
	private static Map modelMap = new HashMap();
	static {
		modelMap.put(1, 	NewsDBModel.getInstance());
		modelMap.put(2, 	RenRenFriendModel.getInstance());
		modelMap.put(3,     FeedDBModel.getInstance());
		modelMap.put(4,     FriendFeedDBModel.getInstance());
		modelMap.put(5,     CircleFeedModel.getInstance());
	}

	@Override
	protected final int getDatabaseVersion() {
		// Must be at least the highest record version above, 4, or the version 4 record never
		// falls inside an upgrade range and its models are never upgraded.
		return 4;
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
		// BaseProvider calls this on every database access. A new user id yields a new name, which
		// makes it close the old helper and open this user's file.
		long userId = UserInfo.getInstance().getUserId();
		// Debug builds fail fast on an id of zero or less; other builds go on and use a name such
		// as user_0.
		if (userId <= 0 && AppInfo.isDebug())
		{
			throw new RuntimeException("当前用户id无效, 现在不应该访问用户数据库");
		}
		return "user_" + userId;
	}
}
