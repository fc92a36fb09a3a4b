// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/** db.selector(Type.class).where(...).and(...).orderBy(col, desc).limit(n).findAll(). */
public class Selector<T> {
    private final SQLiteDatabase db;
    private final TableInfo table;
    private WhereBuilder where = WhereBuilder.b();
    private String orderBy;
    private int limit = -1;

    /** Made by DbManager.selector(Class). */
    public Selector(SQLiteDatabase db, TableInfo table) {
        this.db = db;
        this.table = table;
    }

    /** Replaces the conditions with "column op value". */
    public Selector<T> where(String column, String op, Object value) {
        where = WhereBuilder.b().and(column, op, value);
        return this;
    }

    /** Uses the builder's conditions (the builder itself; later and(...) calls add to it). */
    public Selector<T> where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector<T> and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        orderBy = TableInfo.quote(column) + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The matching rows; an empty list (never null) when none match. */
    @SuppressWarnings("unchecked")
    public List<T> findAll() throws DbException {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(table.getName()));
        String condition = where.toSql(args);
        if (!condition.isEmpty()) {
            sql.append(" WHERE ").append(condition);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        // The list is never null here, because DbManager creates the table before it hands out a
        // Selector; xUtils returns null from findAll when the table does not exist yet.
        List<T> rows = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            while (c.moveToNext()) {
                rows.add((T) table.read(c));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rows;
    }
}
