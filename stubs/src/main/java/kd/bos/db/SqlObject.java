// Stand-in for the platform's SQL holder: one statement with its parameters.
package kd.bos.db;

public class SqlObject {
    private final String sql;
    private final Object[] params;

    public SqlObject(String sql, Object[] params) {
        this.sql = sql;
        this.params = params;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParams() {
        return params;
    }
}
