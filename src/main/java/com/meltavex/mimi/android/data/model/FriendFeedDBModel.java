/*
 * Singleton table model for the "friendFeed" table under the "com.meltavex.mimi.user" authority.
 * Its create SQL has exactly the same columns as CircleFeedModel; only the table name differs.
 */
package com.meltavex.mimi.android.data.model;

public class FriendFeedDBModel extends BaseModel {

    private static FriendFeedDBModel instance;

    private FriendFeedDBModel(String tableName) {
        super(tableName);
    }

    /**
     * Lazily created on the first call. The name given to the base class must stay the same as the
     * one written in getCreateTableSql.
     */
    public static FriendFeedDBModel getInstance() {
        if (null == instance) {
            instance = new FriendFeedDBModel("friendFeed");
        }
        return instance;
    }

    @Override
    protected final String getAuthority() {
        return "com.meltavex.mimi.user";
    }

	@Override
	public final String getCreateTableSql() {
        StringBuilder stringBuilder = new StringBuilder();
        // A second insert with an existing "a" value replaces the first row because of ON CONFLICT
        // REPLACE. IF NOT EXISTS leaves an existing table untouched.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS ")
                .append("friendFeed")
                .append("(")
                .append("_id INTEGER PRIMARY KEY,")
                .append("a LONG UNIQUE ON CONFLICT REPLACE,")
                .append("d LONG,")
                .append("g INTEGER,")
                .append("b TEXT,")
                .append("p INTEGER,")
                .append("q TEXT,")
                .append("f TEXT,")
                .append("n TEXT,")
                .append("j INTEGER,")
                .append("l LONG,")
                .append("e TEXT,")
                .append("h INTEGER,")
                .append("i INTEGER,")
                .append("m INTEGER,")
                .append("k INTEGER,")
                .append("o INTEGER,")
                .append("c INTEGER,")
                .append("r LONG")
                .append(" );");
        return stringBuilder.toString();
    }

}
