/*
 * End half of a time range, stored as an integer column.
 */
package kd.bos.metadata.widetable.table.column;

public class TimeRangeEndColumn extends IntegerColumn {
    public TimeRangeEndColumn(String fieldName){
        super(fieldName);
    }
}
