/*
 * Holds one open database for the user that TalkManager reports, and reopens it whenever that user
 * changes. Each open creates every table listed in MODELS. The column fields of each model class
 * are found by reflection once and cached, and createTableSql turns them into a CREATE TABLE
 * statement with an Id primary key. toArgs converts bind values the same way Model.save converts
 * stored values, so query arguments compare equal to what was written. getDatabase and
 * getColumnFields are synchronized because both fill shared static state.
 */
package com.meltavex.mobile.android.network.talk.db.orm.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meltavex.mobile.android.network.talk.TalkManager;
import com.meltavex.mobile.android.network.talk.db.module.MessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiMessageHistory;
import com.meltavex.mobile.android.network.talk.db.module.bibi.BiBiSession;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;
import com.meltavex.mobile.android.network.talk.db.orm.Model;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the talk database of the current user (talk_{uid}.db) and maps model classes to tables.
 */
public final class SQLiteUtils {
    /**
     * A model class missing from this list gets no table, and using it fails with a no-such-table
     * error.
     */
    private static final Class[] MODELS = {BiBiMessageHistory.class, BiBiSession.class, ChatGame.class,
            MessageHistory.class};
    /**
     * The cache is keyed by concrete class, so subclasses get their own entries, which include the
     * inherited columns.
     */
    private static final Map<Class, List<Field>> COLUMNS = new HashMap<Class, List<Field>>();
    private static SQLiteDatabase database;
    private static long databaseUserId;

    /**
     * Reopens the database when the user has changed; every table is created on opening.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        long userId = TalkManager.INSTANCE.getUserId();
        // Example: if the user changes from 1 to 2, talk_1.db is closed and talk_2.db is opened.
        if (database == null || databaseUserId != userId) {
            if (database != null) {
                database.close();
            }
            database = TalkManager.INSTANCE.getApplication().openOrCreateDatabase("talk_" + userId + ".db",
                    Context.MODE_PRIVATE, null);
            databaseUserId = userId;
            for (Class type : MODELS) {
                // CREATE TABLE IF NOT EXISTS keeps an existing table as it is, so a column added
                // to a model later is not added to that table.
                database.execSQL(createTableSql(type));
            }
        }
        return database;
    }

    public static Cursor querySql(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public static String getTableName(Class type) {
        // A class without @Table makes this throw a NullPointerException.
        return ((Table) type.getAnnotation(Table.class)).value();
    }

    /**
     * The @Column fields of a model class and its superclasses.
     */
    public static synchronized List<Field> getColumnFields(Class type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            // The walk stops at Model, so type must extend Model, and Model's own mId is not a
            // column; createTableSql adds Id separately.
            for (Class c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                        // Makes private fields readable and writable for save and fromCursor.
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            COLUMNS.put(type, fields);
        }
        return fields;
    }

    private static String createTableSql(Class type) {
        List<String> defs = new ArrayList<String>();
        defs.add("Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : getColumnFields(type)) {
            Column column = f.getAnnotation(Column.class);
            Class t = f.getType();
            // String and enum fields map to TEXT, and double or float to REAL. Every other type
            // maps to INTEGER, including boolean, int, long and short.
            String sqlType = (t == String.class || t.isEnum()) ? "TEXT"
                    : (t == double.class || t == Double.class || t == float.class || t == Float.class) ? "REAL" : "INTEGER";
            // Example: a field marked @Column(value = "x", notNull = true, unique = true) of type
            // int gives "x INTEGER NOT NULL UNIQUE".
            defs.add(column.value() + " " + sqlType + (column.notNull() ? " NOT NULL" : "")
                    + (column.unique() ? " UNIQUE" : ""));
        }
        return "CREATE TABLE IF NOT EXISTS " + getTableName(type) + " (" + TextUtils.join(", ", defs) + ")";
    }

    /**
     * Bind arguments as strings: arrays are flattened, enums give name(), booleans 1 or 0.
     */
    public static String[] toArgs(Object... args) {
        List<String> list = new ArrayList<String>();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Object[]) {
                    // Nested arrays flatten recursively: toArgs(new Object[]{"a", 1}, true) gives
                    // ["a", "1", "1"].
                    for (String s : toArgs((Object[]) arg)) {
                        list.add(s);
                    }
                } else if (arg instanceof Enum) {
                    list.add(((Enum) arg).name());
                } else if (arg instanceof Boolean) {
                    list.add(((Boolean) arg) ? "1" : "0");
                } else {
                    // A null argument becomes the text "null", not SQL NULL.
                    list.add(String.valueOf(arg));
                }
            }
        }
        return list.toArray(new String[list.size()]);
    }
}
