/*
 * Column of default length 50 that reports VARCHAR, yet genFieldDesc still creates it as NVARCHAR.
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class VarcharColumn extends WideTableColumn {

    public VarcharColumn(String name) {
        super(name);
        this.setFieldLen(50);
    }

    public int getFieldDBType() {
        return Types.VARCHAR;
    }
}
