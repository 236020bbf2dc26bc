/*
 * NCLOB column whose length is set to Integer.MAX_VALUE/2 (1073741823); genFieldDesc ignores that
 * length and emits "f NCLOB NULL".
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class NClobColumn extends WideTableColumn {
    public NClobColumn(String name){
        super(name);
        this.setFieldLen(Integer.MAX_VALUE/2);
    }

    @Override
    public int getFieldDBType() {
        return Types.NCLOB;
    }
}
