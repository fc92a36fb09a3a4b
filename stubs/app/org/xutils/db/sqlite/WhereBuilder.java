// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.db.sqlite;

import org.xutils.db.TableInfo;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/** Conditions joined with AND: WhereBuilder.b().and(column, "=", value)... for Selector.where(WhereBuilder). */
public class WhereBuilder {
    private final List<Object[]> conditions = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** op is "=", the only operator the app passes; value is not null. */
    public WhereBuilder and(String column, String op, Object value) {
        conditions.add(new Object[]{column, op, value});
        return this;
    }

    /** Internal: the SQL condition with ? placeholders; the values (as text) go to args. */
    public String toSql(List<String> args) throws DbException {
        StringBuilder sb = new StringBuilder();
        for (Object[] c : conditions) {
            if (c[0] == null || !"=".equals(c[1]) || c[2] == null) {
                throw new DbException("unsupported condition: " + c[0] + " " + c[1] + " " + c[2]);
            }
            sb.append(sb.length() > 0 ? " AND " : "").append(TableInfo.quote((String) c[0])).append(" = ?");
            args.add(String.valueOf(c[2]));
        }
        return sb.toString();
    }
}
