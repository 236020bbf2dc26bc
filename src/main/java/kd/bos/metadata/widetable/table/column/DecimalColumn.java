/*
 * Decimal column: with precision 23 and scale 10, field "f" renders as "f DECIMAL(23,10)".
 */
package kd.bos.metadata.widetable.table.column;

import java.sql.Types;

public class DecimalColumn extends WideTableColumn {

    public DecimalColumn(String fieldName){
        super(fieldName);
        this.setPrecision(23);
        this.setScale(10);
    }

    @Override
    public int getFieldDBType() {
        return Types.DECIMAL;
    }
}
