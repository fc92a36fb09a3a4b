// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.db.sqlite;

import org.xutils.db.TableInfo;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Conditions joined with AND: WhereBuilder.b().and(column, op, value)... for Selector.where(WhereBuilder). */
public class WhereBuilder {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");
    private final List<Object[]> conditions = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** op is one of = != <> < <= > >= LIKE; a null value with = / != becomes IS NULL / IS NOT NULL. */
    public WhereBuilder and(String column, String op, Object value) {
        conditions.add(new Object[]{column, op, value});
        return this;
    }

    /** Internal: the SQL condition with ? placeholders; the values (as text, booleans as 1/0) go to args. */
    public String toSql(List<String> args) throws DbException {
        StringBuilder sb = new StringBuilder();
        for (Object[] c : conditions) {
            String op = c[1] == null ? "" : ((String) c[1]).trim().toUpperCase(Locale.ROOT);
            Object v = c[2];
            if (c[0] == null || !OPS.contains(op)) {
                throw new DbException("unsupported condition: " + c[0] + " " + c[1]);
            }
            sb.append(sb.length() > 0 ? " AND " : "").append(TableInfo.quote((String) c[0])).append(' ');
            if (v != null) {
                sb.append(op).append(" ?");
                args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
            } else if (op.equals("=")) {
                sb.append("IS NULL");
            } else if (op.equals("!=") || op.equals("<>")) {
                sb.append("IS NOT NULL");
            } else {
                throw new DbException("null value with " + op + " on " + c[0]);
            }
        }
        return sb.toString();
    }
}
