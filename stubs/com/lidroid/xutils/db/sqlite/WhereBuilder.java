// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: A WHERE clause whose values are bound as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('`').append(columnName).append("` ").append(op).append(' ');
        // A null value gives the operator plus NULL here, whereas xUtils 2 writes IS NULL for =
        // and IS NOT NULL for !=.
        if (value == null) {
            clause.append("NULL");
        } else {
            clause.append('?');
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
