/*
 * INTEGER column: unless a non-blank default is set, field "f" renders as a plain "f INT" without
 * NOT NULL.
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class IntegerColumn extends WideTableColumn {
    public IntegerColumn(String fieldName){
        super(fieldName);
    }

    @Override
    public int getFieldDBType() {
        return Types.INTEGER;
    }
}
