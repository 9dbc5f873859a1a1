package org.xutils.db;

import android.database.Cursor;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/** Part of the xUtils stand-in: a query on one entity table; values are bound as parameters. */
public final class Selector<T> {
    private final DbManagerImpl db;
    private final TableInfo<T> table;
    private WhereBuilder where;
    private String orderBy;
    private int limit;
    private int offset;

    Selector(DbManagerImpl db, TableInfo<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(WhereBuilder whereBuilder) {
        this.where = whereBuilder;
        return this;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        if (where == null) return where(columnName, op, value);
        where.and(columnName, op, value);
        return this;
    }

    public Selector<T> or(String columnName, String op, Object value) {
        if (where == null) return where(columnName, op, value);
        where.or(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) {
        String item = "\"" + columnName + "\"" + (desc ? " DESC" : "");
        orderBy = orderBy == null ? item : orderBy + ", " + item;
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public T findFirst() throws DbException {
        int old = limit;
        limit = 1;
        List<T> all = findAll();
        limit = old;
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Always returns a list, empty when no row matches; xUtils' findAll returns null while the
     * entity's table does not exist yet.
     */
    public List<T> findAll() throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"" + table.name + "\"");
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
        }
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit > 0) sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(table, sql.toString(), where == null ? new String[0] : where.getArgs())) {
            while (c.moveToNext()) {
                result.add(table.read(c));
            }
        }
        return result;
    }

    public long count() throws DbException {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"" + table.name + "\"");
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
        }
        try (Cursor c = db.query(table, sql.toString(), where == null ? new String[0] : where.getArgs())) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
