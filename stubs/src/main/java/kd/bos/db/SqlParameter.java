// Stand-in for the platform's database-layer SQL parameter: the same shape as kd.bos.dataentity.SqlParameter.
package kd.bos.db;

public class SqlParameter extends kd.bos.dataentity.SqlParameter {
    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }

    public SqlParameter(Object value) {
        super(value);
    }
}
