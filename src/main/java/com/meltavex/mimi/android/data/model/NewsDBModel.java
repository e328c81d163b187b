/*
 * Describes the news table that NewsDAO reads and writes, as a lazily created singleton whose
 * create statement is built from the NewsColumn constants, so renaming a constant changes both the
 * schema and every DAO query. It overrides no upgrade step, so any version change drops the table
 * through BaseModel and the news rows are lost.
 */
package com.meltavex.mimi.android.data.model;

/**
 * news model
 *
 */
public class NewsDBModel extends BaseModel{
	
	private static NewsDBModel newsInstance;
	
	private NewsDBModel(String tableName) {
		super(tableName);
	}
	
	/**
	 * Created on first use with table "news". It shares the com.meltavex.mimi.user authority with
	 * the feed and friend tables.
	 */
	public static NewsDBModel getInstance() {
		if(newsInstance == null) {
			newsInstance = new NewsDBModel("news");
		}
		
		return newsInstance;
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
        builder.append(NewsColumn._ID + " INTEGER PRIMARY KEY,");
        // feed_id is UNIQUE ON CONFLICT REPLACE, which makes NewsDAO.insertNews replace an
        // existing row for the same feed and lets findById find at most one row.
        builder.append(NewsColumn.FEED_ID + " LONG UNIQUE ON CONFLICT REPLACE,");
        builder.append(NewsColumn.FEED_TYPE + " INTEGER,");
        builder.append(NewsColumn.FEED_BG_IMAGE_URL + " TEXT,");
        builder.append(NewsColumn.FEED_SYS_BG_ID + " INTEGER,");
        builder.append(NewsColumn.FEED_CONTENT + " TEXT,");
        builder.append(NewsColumn.FEED_VOICE_LENGTH + " INTEGER,");
        builder.append(NewsColumn.LAST_NOTIFY_ID + " LONG,");
        builder.append(NewsColumn.LAST_NOTIFY_TIME + " LONG,");
        builder.append(NewsColumn.NOTIFY_COUNT + " INTEGER,");
        builder.append(NewsColumn.NOTIFY_TYPE + " INTEGER,");
        // NewsDAO.loadAll lists only rows where is_read is 0 or 1, and markRead sets it to 1.
        builder.append(NewsColumn.IS_READ + " INTEGER");
		builder.append(");");
		
		return builder.toString();
	}
	
	/**
	 * The constants are column names only; _ID comes from BaseModel.BaseColumns.
	 */
	public final static class NewsColumn implements BaseColumns {
        // feed id
        public static final String FEED_ID = "feed_id";
        // feed类型
        public static final String FEED_TYPE = "feed_type";
        // 背景图片url
        public static final String FEED_BG_IMAGE_URL = "feed_bg_image_url";
        // 系统背景图片id
        public static final String FEED_SYS_BG_ID = "feed_sys_bg_id";
        // 内容
        public static final String FEED_CONTENT = "feed_content";
        // 语音长度
        public static final String FEED_VOICE_LENGTH = "feed_voice_length";
        // 上次通知id
        public static final String LAST_NOTIFY_ID = "last_notify_id";
        // 上次通知时间
        public static final String LAST_NOTIFY_TIME = "last_notify_time";
        // 通知个数
        public static final String NOTIFY_COUNT = "notify_count";
        // 通知类型
        public static final String NOTIFY_TYPE = "notify_type";
        // 是否已读
        public static final String IS_READ = "is_read";
	};
	
}
