/*
 * Deletes the rows of a model's table that match a where clause, with its ? placeholders bound to
 * the stringified args. from() must be called first. Without where(), where and args stay null and
 * SQLite deletes every row.
 */
package com.meltavex.mobile.android.network.talk.db.orm.query;

import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;

/**
 * new Delete().from(type).where(...).execute()
 */
public final class Delete {
    private Class<? extends Model> type;
    private String where;
    private String[] args;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String where, Object... args) {
        this.where = where;
        this.args = SQLiteUtils.toArgs(args);
        return this;
    }

    public int execute() {
        return SQLiteUtils.getDatabase().delete(SQLiteUtils.getTableName(type), where, args);
    }
}
