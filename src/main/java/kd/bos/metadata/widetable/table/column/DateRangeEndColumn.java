/*
 * End half of a date range; a DateRangeStartColumn links to it through bind.
 */
package kd.bos.metadata.widetable.table.column;

public class DateRangeEndColumn extends TimeStampColumn {

    public DateRangeEndColumn(String name){
        super(name);
    }
}
