/*
 * Single-character column: genFieldDesc renders field "f" as "f CHAR(1) DEFAULT('0') NOT NULL".
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class CharColumn extends WideTableColumn {
    public CharColumn(String fieldName){
        super(fieldName);

        this.setFieldLen(1);
        this.setDBDefValue("0");
    }

    @Override
    public int getFieldDBType() {
        return Types.CHAR;
    }
}
