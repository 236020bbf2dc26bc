// Stand-in for the platform's SQL builder: appends SQL text and collects the values of its '?' placeholders.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        if (values != null) {
            params.addAll(Arrays.asList(values));
        }
        return this;
    }

    /** Appends "<column> IN (?,...)"; an empty list gives "IN (NULL)", which matches no row. */
    public SqlBuilder appendIn(String column, Object... values) {
        return appendIn(column, values == null ? List.of() : Arrays.asList(values));
    }

    public SqlBuilder appendIn(String column, Collection<?> values) {
        sql.append(column).append(" IN (");
        if (values.isEmpty()) {
            sql.append("NULL");
        }
        for (int i = 0; i < values.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        sql.append(')');
        params.addAll(values);
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
