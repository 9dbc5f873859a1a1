package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Part of the xUtils stand-in: an entity class's table, read from its @Table/@Column annotations. */
public final class TableInfo<T> {
    final Class<T> type;
    final String name;
    final List<Field> columns = new ArrayList<>();
    Field id;

    TableInfo(Class<T> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                if (col.isId()) {
                    id = f;
                }
            }
        }
    }

    static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    boolean autoId() {
        return id != null && id.getAnnotation(Column.class).autoGen();
    }

    /**
     * Column.property and Table.onCreated are never read here; xUtils appends a column's property
     * to its definition and runs onCreated once it creates the table.
     */
    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            sb.append(i > 0 ? ", " : "").append('"').append(column(f)).append("\" ").append(sqlType(f.getType()));
            if (f == id) {
                sb.append(autoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return "INTEGER";
    }

    Object idValue(Object entity) throws DbException {
        try {
            return id == null ? null : id.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    boolean hasIdValue(Object entity) throws DbException {
        Object v = idValue(entity);
        return v != null && !(v instanceof Number && ((Number) v).longValue() == 0);
    }

    void setId(Object entity, long rowId) throws DbException {
        try {
            Class<?> t = id.getType();
            if (t == int.class || t == Integer.class) {
                id.set(entity, (int) rowId);
            } else if (t == long.class || t == Long.class) {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The entity's values; withAutoId=false leaves out a key SQLite numbers; names (if any) pick columns. */
    ContentValues values(Object entity, boolean withAutoId, String... names) throws DbException {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns) {
                if (f == id && autoId() && !withAutoId) continue;
                if (names.length > 0 && !contains(names, column(f))) continue;
                put(cv, column(f), f.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return cv;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) return true;
        }
        return false;
    }

    static void put(ContentValues cv, String key, Object v) {
        if (v == null) cv.putNull(key);
        else if (v instanceof String) cv.put(key, (String) v);
        else if (v instanceof Boolean) cv.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Date) cv.put(key, ((Date) v).getTime());
        else if (v instanceof Integer || v instanceof Short || v instanceof Byte) cv.put(key, ((Number) v).intValue());
        else if (v instanceof Long) cv.put(key, (Long) v);
        else if (v instanceof Float || v instanceof Double) cv.put(key, ((Number) v).doubleValue());
        else if (v instanceof byte[]) cv.put(key, (byte[]) v);
        else cv.put(key, String.valueOf(v));
    }

    T read(Cursor c) throws DbException {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (Field f : columns) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                Object v;
                if (t == String.class) v = c.getString(i);
                else if (t == int.class || t == Integer.class) v = c.getInt(i);
                else if (t == long.class || t == Long.class) v = c.getLong(i);
                else if (t == short.class || t == Short.class) v = c.getShort(i);
                else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
                else if (t == float.class || t == Float.class) v = c.getFloat(i);
                else if (t == double.class || t == Double.class) v = c.getDouble(i);
                else if (t == Date.class) v = new Date(c.getLong(i));
                else if (t == byte[].class) v = c.getBlob(i);
                else continue;
                f.set(entity, v);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
