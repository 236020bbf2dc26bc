/*
 * Defines an entry table whose rows form a tree. After the entry columns it adds a fixed long
 * FPARENTENTRYID column.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.metadata.widetable.table.column.LongColumn;

public class TreeEntryTableMeta extends EntryTableMeta
{
    public static final String PARENTENTRYID = "FPARENTENTRYID";

    public TreeEntryTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();

        fixedColumns.add(new LongColumn(PARENTENTRYID));
    }
}
