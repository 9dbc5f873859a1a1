package org.xutils.db;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the xUtils stand-in: one SQLite database (by DaoConfig's name, in the app's database directory)
 * through android.database; tables are created on first use; values always go in as parameters.
 */
public final class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<>();

    private final DaoConfig config;
    private final Application app;
    private final SQLiteDatabase database;
    private final Map<Class<?>, TableInfo<?>> tables = new HashMap<>();
    private final Set<String> created = new HashSet<>();

    private DbManagerImpl(DaoConfig config, Application app) {
        this.config = config;
        this.app = app;
        // Only the config's name is read here; xUtils also applies the config's database directory
        // and version and its open, upgrade and table-created listeners.
        this.database = app.openOrCreateDatabase(config.getDbName(), 0, null);
    }

    public static synchronized DbManagerImpl getInstance(DaoConfig config) {
        DbManagerImpl db = INSTANCES.get(config.getDbName());
        if (db == null || db.app != x.app() || !db.database.isOpen()) {
            db = new DbManagerImpl(config, x.app());
            INSTANCES.put(config.getDbName(), db);
        }
        return db;
    }

    @Override
    public DaoConfig getDaoConfig() {
        return config;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> TableInfo<T> table(Class<T> type) throws DbException {
        TableInfo<T> t = (TableInfo<T>) tables.get(type);
        if (t == null) {
            t = new TableInfo<>(type);
            tables.put(type, t);
        }
        if (created.add(t.name)) {
            try {
                database.execSQL(t.createSql());
            } catch (SQLException e) {
                created.remove(t.name);
                throw new DbException(e);
            }
        }
        return t;
    }

    Cursor query(TableInfo<?> t, String sql, String[] args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void save(Object entity) throws DbException {
        // A List argument is not unpacked here: its class has no @Table, so this throws, whereas
        // xUtils saves, updates or deletes each element.
        TableInfo<?> t = table(entity.getClass());
        try {
            long rowId = database.insertOrThrow("\"" + t.name + "\"", null, t.values(entity, false));
            if (t.autoId()) {
                t.setId(entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo<?> t = table(entity.getClass());
        if (t.autoId() && !t.hasIdValue(entity)) {
            save(entity);
            return;
        }
        try {
            database.replaceOrThrow("\"" + t.name + "\"", null, t.values(entity, true));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo<?> t = table(entity.getClass());
        if (t.id == null) {
            throw new DbException(t.name + " has no id column");
        }
        ContentValues cv = t.values(entity, false, updateColumnNames);
        cv.remove(TableInfo.column(t.id));
        if (cv.size() == 0) {
            return;
        }
        try {
            database.update("\"" + t.name + "\"", cv, "\"" + TableInfo.column(t.id) + "\" = ?",
                    new String[]{String.valueOf(t.idValue(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
        TableInfo<?> t = table(entityType);
        ContentValues cv = new ContentValues();
        for (KeyValue kv : nameValuePairs) {
            TableInfo.put(cv, kv.key, kv.value);
        }
        try {
            return database.update("\"" + t.name + "\"", cv, whereSql(whereBuilder), whereArgs(whereBuilder));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        TableInfo<?> t = table(entity.getClass());
        if (t.id == null) {
            throw new DbException(t.name + " has no id column");
        }
        delete(entity.getClass(), WhereBuilder.b(TableInfo.column(t.id), "=", t.idValue(entity)));
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo<?> t = table(entityType);
        try {
            return database.delete("\"" + t.name + "\"", whereSql(whereBuilder), whereArgs(whereBuilder));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, table(entityType));
    }

    private static String whereSql(WhereBuilder w) {
        return w == null || w.getSql().isEmpty() ? null : w.getSql();
    }

    private static String[] whereArgs(WhereBuilder w) {
        return w == null ? null : w.getArgs();
    }
}
