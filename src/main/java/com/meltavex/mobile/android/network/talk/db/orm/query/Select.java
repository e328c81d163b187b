/*
 * Builds and runs a SELECT over a model's table and turns each row into a model through
 * Model.fromCursor. The where and orderBy fragments go into the SQL exactly as given, and only the
 * where args are bound. The defaults are no filter, no order, LIMIT -1 (which SQLite treats as no
 * limit) and OFFSET 0.
 */
package com.meltavex.mobile.android.network.talk.db.orm.query;

import android.database.Cursor;

import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * new Select().from(type).where(...).orderBy(...).limit(n).offset(m).execute()
 */
public final class Select {
    private Class<? extends Model> type;
    private String where;
    private String[] args = new String[0];
    private String orderBy;
    private int limit = -1;
    private int offset;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String where, Object... args) {
        this.where = where;
        this.args = SQLiteUtils.toArgs(args);
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Select limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Select offset(int offset) {
        this.offset = offset;
        return this;
    }

    public List execute() {
        // Example: from(MessageHistory.class).where("type = ?", MessageType.TEXT).limit(10) gives
        // SELECT * FROM message_history WHERE type = ? LIMIT 10 OFFSET 0 with the argument "TEXT".
        String sql = "SELECT * FROM " + SQLiteUtils.getTableName(type) + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy) + " LIMIT " + limit + " OFFSET " + offset;
        List list = new ArrayList();
        Cursor cursor = SQLiteUtils.querySql(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(Model.fromCursor(type, cursor));
            }
        } finally {
            // The cursor is closed even when fromCursor throws partway through the rows.
            cursor.close();
        }
        return list;
    }

    /**
     * The flag is kept for the callers; the rows are always read from the database.
     */
    public List execute(boolean flag) {
        return execute();
    }

    public Model executeSingle() {
        // This changes the builder itself, so a later execute() on the same Select still returns
        // at most one row.
        limit = 1;
        List list = execute();
        return list.isEmpty() ? null : (Model) list.get(0);
    }
}
