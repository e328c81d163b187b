/*
 * Describes the renren_fridends table under the com.meltavex.mimi.user authority as a lazily
 * created singleton used by RRFriendDao. It overrides no upgrade step, so any version change drops
 * and recreates the table through BaseModel.
 */
package com.meltavex.mimi.android.data.model;

/**
 * local renrenfriendmodel
 * 
 */
public class RenRenFriendModel extends BaseModel {
	
	private static RenRenFriendModel friendInstance;
	
	private RenRenFriendModel(String tableName) {
		super(tableName);
	}

	public static RenRenFriendModel getInstance() {
		if (friendInstance == null) {
			friendInstance = new RenRenFriendModel(
					"renren_fridends");
		}

		return friendInstance;
	}

	@Override
	protected final String getAuthority() {
		return "com.meltavex.mimi.user";
	}

	@Override
	public final String getCreateTableSql() {
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(this.tableName);
		builder.append("(");
		builder.append(RenRenFriendColumn._ID + " INTEGER PRIMARY KEY,");
		// renren_id is UNIQUE ON CONFLICT REPLACE, so RRFriendDao.saveFriends can store the same
		// friend again without a duplicate row.
		builder.append(RenRenFriendColumn.RENREN_ID
				+ " INTEGER UNIQUE ON CONFLICT REPLACE,");
		builder.append(RenRenFriendColumn.RENREN_HEADURL + " TEXT,");
		builder.append(RenRenFriendColumn.RENREN_NAME + " TEXT,");
		builder.append(RenRenFriendColumn.RENREN_UNIVERSITY + " TEXT,");
		// Holds the pinyin form of the name that saveFriends computes, which queryFriends also
		// searches with LIKE.
		builder.append(RenRenFriendColumn.RENREN_ENGLISH_NAME + " TEXT");
		builder.append(");");
		return builder.toString();
	}

	public final static class RenRenFriendColumn implements BaseColumns {
		public static final String RENREN_ID = "renren_id";
		public static final String RENREN_HEADURL = "renren_headurl";
		public static final String RENREN_NAME = "renren_name";
		public static final String RENREN_UNIVERSITY = "renren_university";
		public static final String RENREN_ENGLISH_NAME = "renren_english_name";
	};

}
