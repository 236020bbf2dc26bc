/*
 * Date column for the start of a range, holding a link to its end column that is set through bind.
 */
package kd.bos.metadata.widetable.table.column;

import kd.bos.metadata.entity.commonfield.Field;

public class DateRangeStartColumn extends TimeStampColumn {
    private DateRangeEndColumn end;

    public DateRangeStartColumn(String name){
        super(name);
    }

    public void bind( DateRangeEndColumn end ){
        this.end = end;
    }

    public DateRangeEndColumn getEnd() {
        return end;
    }

    /**
     * Skips the base DB type match, so only a registered adapter can reject a field; with no
     * adapter, every field is accepted.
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
