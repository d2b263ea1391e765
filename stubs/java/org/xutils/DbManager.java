/*
 * Gives each manager its own SQLiteDatabase, opened in the constructor; unlike xUtils3, DaoConfig
 * has no upgrade listener.
 */
package org.xutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for xUtils3's DbManager over android.database.sqlite: @Table classes with @Column
 * fields (int, long, float, double, String; isId is the primary key, given by the caller), the
 * table made on first use. Values are bound as SQL parameters.
 */
public final class DbManager {

    final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    DbManager(File file, int version) {
        file.getParentFile().mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A differing version is only recorded, and rows written under an older version stay.
        // xUtils3 would call the upgrade listener or, lacking one, drop all tables.
        if (db.getVersion() != version) db.setVersion(version);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> found = query(entityType, WhereBuilder.b(name(idField(entityType)), "=", idValue));
        return found.isEmpty() ? null : found.get(0);
    }

    public void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Object entity) throws DbException {
        Field id = idField(entity.getClass());
        try {
            delete(entity.getClass(), WhereBuilder.b(name(id), "=", id.get(entity)));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            db.delete(table(entityType), where == null ? null : where.sql, where == null ? null : where.args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(entityType);
    }

    public final class Selector<T> {
        private final Class<T> type;
        private WhereBuilder where;

        private Selector(Class<T> type) {
            this.type = type;
        }

        public Selector<T> where(String columnName, String op, Object value) {
            where = WhereBuilder.b(columnName, op, value);
            return this;
        }

        public List<T> findAll() throws DbException {
            return query(type, where);
        }
    }

    private <T> List<T> query(Class<T> type, WhereBuilder where) throws DbException {
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(type), null, where == null ? null : where.sql, where == null ? null : where.args, null, null, null)) {
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndexOrThrow(name(f));
                    Class<?> t = f.getType();
                    if (!c.isNull(i)) f.set(entity, t == int.class ? (Object) c.getInt(i) : t == long.class ? (Object) c.getLong(i)
                            : t == double.class ? (Object) c.getDouble(i) : t == float.class ? (Object) c.getFloat(i) : c.getString(i));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return list;
    }

    private void insert(Object entity, int conflict) throws DbException {
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(entity.getClass())) {
                Object v = f.get(entity);
                // text goes in by the column's type affinity (INTEGER/REAL/TEXT)
                if (v == null) values.putNull(name(f));
                else values.put(name(f), v.toString());
            }
            db.insertWithOnConflict(table(entity.getClass()), null, values, conflict);
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    private String table(Class<?> type) {
        String table = "\"" + type.getAnnotation(Table.class).name() + "\"";
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder();
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                sql.append(sql.length() == 0 ? "" : ", ").append('"').append(name(f)).append("\" ")
                        .append(t == int.class || t == long.class ? "INTEGER" : t == double.class || t == float.class ? "REAL" : "TEXT")
                        .append(f.getAnnotation(Column.class).isId() ? " PRIMARY KEY" : "");
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + sql + ")");
            tables.add(type);
        }
        return table;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) if (f.getAnnotation(Column.class).isId()) return f;
        throw new IllegalArgumentException(type + " has no @Column(isId = true)");
    }

    private static String name(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    public static class DaoConfig {
        String dbName;
        File dbDir;
        int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }
    }
}
