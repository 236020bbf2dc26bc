// Stand-in for the platform's SQL parameter: a named value with its java.sql.Types code, bound by DB in order.
package kd.bos.dataentity;

import java.sql.Types;

public class SqlParameter {
    private final String name;
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(Object value) {
        this(null, Types.OTHER, value);
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
