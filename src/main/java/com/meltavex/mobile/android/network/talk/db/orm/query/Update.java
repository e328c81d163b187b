/*
 * Runs an UPDATE through execSQL. The set and where fragments are joined into the SQL, and their
 * args are flattened into one array in that order, so the placeholders in set bind before those in
 * where.
 */
package com.meltavex.mobile.android.network.talk.db.orm.query;

import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;

/**
 * new Update(type).set("a = ?", value).where("b = ?", value).execute()
 */
public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private Object[] setArgs;
    private String where;
    private Object[] whereArgs = new Object[0];

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String set, Object... args) {
        this.set = set;
        this.setArgs = args;
        return this;
    }

    public Update where(String where, Object... args) {
        this.where = where;
        this.whereArgs = args;
        return this;
    }

    public void execute() {
        // Without where(), the statement updates every row of the table.
        SQLiteUtils.getDatabase().execSQL("UPDATE " + SQLiteUtils.getTableName(type) + " SET " + set
                + (where == null ? "" : " WHERE " + where), SQLiteUtils.toArgs(setArgs, whereArgs));
    }
}
