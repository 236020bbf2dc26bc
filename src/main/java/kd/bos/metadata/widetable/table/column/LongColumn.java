/*
 * BIGINT column: unless a non-blank default is set, it renders as "f BIGINT" without NOT NULL.
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class LongColumn extends WideTableColumn {
    public LongColumn(String name){
        super(name);

    }

    @Override
    public int getFieldDBType() {
        return Types.BIGINT;
    }
}
