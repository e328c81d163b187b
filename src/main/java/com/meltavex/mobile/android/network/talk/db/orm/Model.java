/*
 * Persists model objects by reflection. save reads the @Column fields that SQLiteUtils finds,
 * converts each value into a ContentValues entry, then inserts the row or updates it by Id.
 * fromCursor does the reverse, matching columns by name and converting them by field type. load
 * reads a single row through Select, and transactionSave wraps many saves in one transaction.
 * onBeginSave and onAfterSave are hooks that run around every save.
 */
package com.meltavex.mobile.android.network.talk.db.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.mobile.android.network.talk.db.orm.annotation.Column;
import com.meltavex.mobile.android.network.talk.db.orm.query.Select;
import com.meltavex.mobile.android.network.talk.db.orm.util.SQLiteUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A row of the table named by the subclass's @Table; its @Column fields are the columns and Id
 * the primary key. Enums are stored as name(), booleans as 1 or 0.
 */
public abstract class Model implements Cloneable {
    /**
     * A null value marks an object not yet stored; it is filled from the row id that insert
     * returns.
     */
    private Long mId;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    /**
     * Returns the first matching row, or null if none matches. The args bind the ? placeholders in
     * order.
     */
    public static Model load(Class<? extends Model> type, String where, Object... args) {
        return new Select().from(type).where(where, args).executeSingle();
    }

    /**
     * Either every save commits or none does: an exception from any save skips
     * setTransactionSuccessful, so endTransaction rolls back all of them.
     */
    public static void transactionSave(List<? extends Model> models) {
        SQLiteDatabase db = SQLiteUtils.getDatabase();
        db.beginTransaction();
        try {
            for (Model model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a model without an Id, updates one with an Id. A refused insert (e.g. a unique column
     * already present) leaves the Id null.
     */
    public void save() {
        boolean isNew = mId == null;
        // Runs before the fields are read, so any field it changes is stored.
        onBeginSave(isNew);
        SQLiteDatabase db = SQLiteUtils.getDatabase();
        String table = SQLiteUtils.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : SQLiteUtils.getColumnFields(getClass())) {
                String name = f.getAnnotation(Column.class).value();
                Object value = f.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Enum) {
                    // Enums are stored by name and read back with Enum.valueOf, so renaming a
                    // constant leaves older rows unreadable.
                    values.put(name, ((Enum) value).name());
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    // Float is widened to double to match the REAL column created for it.
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    // Integer, Long, Short and the other integral types are stored as long, in
                    // INTEGER columns.
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (isNew) {
            // insert returns -1 when SQLite refuses the row.
            long id = db.insert(table, null, values);
            if (id != -1) {
                mId = id;
            }
        } else {
            // If no row has this Id, nothing is written and no error is raised.
            db.update(table, values, "Id = ?", new String[]{String.valueOf(mId)});
        }
        onAfterSave(isNew);
    }

    public void delete() {
        SQLiteUtils.getDatabase().delete(SQLiteUtils.getTableName(getClass()), "Id = ?",
                new String[]{String.valueOf(mId)});
    }

    public void onBeginSave(boolean isNew) {
    }

    public void onAfterSave(boolean isNew) {
    }

    /**
     * Builds a model from the current row of a cursor over its table. A NULL column leaves a
     * primitive field at its default.
     */
    public static Model fromCursor(Class<? extends Model> type, Cursor cursor) {
        try {
            Model model = type.newInstance();
            // The cursor must contain an Id column, as SELECT * does, or this throws.
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field f : SQLiteUtils.getColumnFields(type)) {
                // A column missing from the cursor gives index -1 and is handled like NULL.
                int i = cursor.getColumnIndex(f.getAnnotation(Column.class).value());
                Class t = f.getType();
                if (i < 0 || cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == String.class) {
                    f.set(model, cursor.getString(i));
                } else if (t.isEnum()) {
                    // A stored name that matches no constant makes valueOf throw an
                    // IllegalArgumentException.
                    f.set(model, Enum.valueOf(t, cursor.getString(i)));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Booleans stored as 1 or 0 come back as true for any value other than 0.
                    f.set(model, cursor.getInt(i) != 0);
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(i));
                }
            }
            return model;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
