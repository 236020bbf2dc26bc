/*
 * Date column that reports Types.DATE but also accepts fields reporting TIMESTAMP; genFieldDesc
 * renders it as "f DATETIME ".
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

import kd.bos.metadata.entity.commonfield.Field;

public class TimeStampColumn extends WideTableColumn {

    public TimeStampColumn(String name){
        super(name);
    }

    @Override
    public int getFieldDBType() {
        return Types.DATE;
    }

    @Override
    protected boolean matchDBType( Field field )
    {
        return super.matchDBType(field) || Types.TIMESTAMP == field.getFieldDBType();
    }
}
