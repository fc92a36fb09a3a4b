// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.TableInfo;
import org.xutils.ex.DbException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A SQLite database in the application's database directory (x.getDb(config)). Each row class's table
 * is created (CREATE TABLE IF NOT EXISTS) from its @Table/@Column fields on first use; values always
 * travel as SQL parameters. Call it on one thread (the app uses the main thread).
 */
public class DbManager {
    private final SQLiteDatabase db;
    private final Set<String> created = new HashSet<>();

    DbManager(Context context, DaoConfig config) {
        db = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        if (db.getVersion() != config.dbVersion) {
            db.setVersion(config.dbVersion);
        }
    }

    public static class DaoConfig {
        private String dbName = "xutils.db";
        private int dbVersion = 1;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        /** Recorded as the database's user_version; there is no upgrade step. */
        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        String getDbName() {
            return dbName;
        }
    }

    /** Query builder; findAll() gives a list, empty (never null) when no row matches. */
    public <T> Selector<T> selector(Class<T> type) throws DbException {
        return new Selector<>(db, table(type));
    }

    /** Every row of the table, in insertion order; empty list when there is none. */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return selector(type).findAll();
    }

    /** Inserts the row; an auto-generated id that is 0/null is left to SQLite and written back to the object. */
    public void save(Object row) throws DbException {
        insert(table(row.getClass()), row);
    }

    /** Inserts when the auto-generated id is 0/null (or the class has no id), else updates that row (inserting it if missing). */
    public void saveOrUpdate(Object row) throws DbException {
        TableInfo t = table(row.getClass());
        if (!t.hasId() || t.isNew(row)) {
            insert(t, row);
            return;
        }
        try {
            int n = db.update(TableInfo.quote(t.getName()), t.values(row, false),
                    TableInfo.quote(t.getIdColumn()) + " = ?", new String[]{String.valueOf(t.getId(row))});
            if (n == 0) {
                db.insertOrThrow(TableInfo.quote(t.getName()), null, t.values(row, true));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Deletes every row of the class's table. */
    public void delete(Class<?> type) throws DbException {
        TableInfo t = table(type);
        try {
            db.delete(TableInfo.quote(t.getName()), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void insert(TableInfo t, Object row) throws DbException {
        boolean generate = t.isNew(row);
        try {
            long id = db.insertOrThrow(TableInfo.quote(t.getName()), null, t.values(row, !generate));
            if (generate) {
                t.setId(row, id);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private TableInfo table(Class<?> type) throws DbException {
        TableInfo t = TableInfo.of(type);
        if (!created.contains(t.getName())) {
            try {
                db.execSQL(t.createSql());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            created.add(t.getName());
        }
        return t;
    }
}
