/*
 * Integer column for the start of a time range, keeping a link to its end column that is set
 * through bind.
 */
package kd.bos.metadata.widetable.table.column;

import kd.bos.metadata.entity.commonfield.Field;

public class TimeRangeStartColumn extends IntegerColumn {

    private TimeRangeEndColumn end;

    public TimeRangeStartColumn(String fieldName){
        super(fieldName);
    }

    public void bind( TimeRangeEndColumn end ){
        this.end = end;
    }

    public TimeRangeEndColumn getEnd() {
        return end;
    }

    /**
     * Unlike the base check, DB type is never compared here, so only a registered adapter can
     * reject a field.
     */
    public boolean isTypeAcceptable(Field field)
    {
        boolean result = true;
        if( this.mappers != null )
        {
            result = this.mappers.isAdaptable(field.getClass());
        }
        return result;
    }
}
