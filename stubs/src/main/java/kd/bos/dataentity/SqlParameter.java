// Stand-in for the platform's SQL parameter: a value with its java.sql.Types code; DB binds by position, so the name is not kept.
package kd.bos.dataentity;

import java.sql.Types;

public class SqlParameter {
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(Object value) {
        this(null, Types.OTHER, value);
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
