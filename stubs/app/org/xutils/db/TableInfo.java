// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal: how a row class maps to its table. Table name from @Table (else the class's simple name);
 * the @Column fields of the class and its superclasses, of type String (TEXT), int/Integer (INTEGER)
 * or double/Double (REAL). An auto-generated id must be int/Integer (INTEGER PRIMARY KEY AUTOINCREMENT).
 */
public final class TableInfo {
    private static final Map<Class<?>, TableInfo> cache = new HashMap<>();

    private final Class<?> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private Field idField;
    private String idColumn;
    private boolean autoGen;

    public static TableInfo of(Class<?> type) throws DbException {
        synchronized (cache) {
            TableInfo t = cache.get(type);
            if (t == null) {
                t = new TableInfo(type);
                cache.put(type, t);
            }
            return t;
        }
    }

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col == null) {
                    continue;
                }
                // Only String, int/Integer and double/Double fields are accepted, and any other
                // @Column type throws; xUtils also maps types such as long, boolean and Date.
                if (sqlType(f.getType()) == null) {
                    throw new DbException("unsupported column type: " + type.getName() + "." + f.getName());
                }
                f.setAccessible(true);
                fields.add(f);
                columns.add(col.name());
                if (col.isId()) {
                    idField = f;
                    idColumn = col.name();
                    // Auto-generation is honoured only for int/Integer ids, and any other id type
                    // is stored as given; xUtils also auto-generates long/Long ids.
                    autoGen = col.autoGen() && "INTEGER".equals(sqlType(f.getType()));
                }
            }
        }
        if (fields.isEmpty()) {
            throw new DbException("no @Column fields in " + type.getName());
        }
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    public String getName() {
        return name;
    }

    public boolean hasId() {
        return idField != null;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sb.append(i > 0 ? ", " : "").append(quote(columns.get(i))).append(' ').append(sqlType(f.getType()));
            if (f == idField) {
                sb.append(autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    /** True when the id is auto-generated and still 0/null. */
    public boolean isNew(Object row) throws DbException {
        if (!autoGen) {
            return false;
        }
        Object id = getId(row);
        return id == null || ((Number) id).longValue() == 0;
    }

    public Object getId(Object row) throws DbException {
        return get(idField, row);
    }

    /** Writes a generated id back into the object. */
    public void setId(Object row, long id) throws DbException {
        set(idField, row, (int) id);
    }

    /** Column values keyed by quoted column name; withId false leaves the id column out. */
    public ContentValues values(Object row, boolean withId) throws DbException {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (f == idField && !withId) {
                continue;
            }
            String key = quote(columns.get(i));
            Object v = get(f, row);
            if (v == null) {
                cv.putNull(key);
            } else if (v instanceof String) {
                cv.put(key, (String) v);
            } else if (v instanceof Double) {
                cv.put(key, (Double) v);
            } else {
                cv.put(key, ((Number) v).longValue());
            }
        }
        return cv;
    }

    /** A new object (no-argument constructor) filled from the cursor's current row. */
    public Object read(Cursor c) throws DbException {
        Object row;
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            row = ctor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            int index = c.getColumnIndex(columns.get(i));
            if (index < 0 || c.isNull(index)) {
                if (!f.getType().isPrimitive()) {
                    set(f, row, null);
                }
                continue;
            }
            Class<?> t = f.getType();
            Object v;
            if (t == String.class) {
                v = c.getString(index);
            } else if (t == int.class || t == Integer.class) {
                v = c.getInt(index);
            } else {
                v = c.getDouble(index);
            }
            set(f, row, v);
        }
        return row;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object get(Field f, Object row) throws DbException {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object row, Object value) throws DbException {
        try {
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }
}
