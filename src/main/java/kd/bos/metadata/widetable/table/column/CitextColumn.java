/*
 * Text column, length 255, that accepts fields reporting either NVARCHAR or NCLOB but always
 * creates an NVARCHAR column.
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

import kd.bos.metadata.entity.commonfield.Field;

public class CitextColumn extends WideTableColumn {

    public CitextColumn(String fieldName){
        super(fieldName);
        this.setFieldLen(255);
    }

    @Override
    public int getFieldDBType() {
        return Types.NCLOB;
    }

    @Override
    protected boolean matchDBType(Field field) {
        int fieldType = field.getFieldDBType();
        return Types.NVARCHAR == fieldType || Types.NCLOB == fieldType;
    }

    // 类型按NCLOB匹配，建表时按NVARCHAR生成
    @Override
    public String genFieldDesc() {
        // With the inherited single-space default, field "f" becomes "f NVARCHAR(255) DEFAULT(' ')
        // NOT NULL".
        return String.format("%s NVARCHAR(%s) DEFAULT('%s') NOT NULL", this.getFieldName(), this.getFieldLen(), this.getDBDefValue());
    }
}
