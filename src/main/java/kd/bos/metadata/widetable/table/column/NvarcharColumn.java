/*
 * Unicode text column of length 200, rendered as "f NVARCHAR(200) DEFAULT(' ') NOT NULL".
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class NvarcharColumn extends WideTableColumn {
    public NvarcharColumn(String name)
    {
        super(name);
        this.setFieldLen(200);
    }

    public int getFieldDBType()
    {
        return Types.NVARCHAR;
    }
}
