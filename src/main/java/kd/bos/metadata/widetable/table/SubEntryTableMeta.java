/*
 * Defines a table for rows nested under an entry row. It takes the entry table's columns but
 * changes the key to FDETAILID and adds FENTRYID as a fixed column.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.metadata.widetable.table.column.LongColumn;

public class SubEntryTableMeta extends EntryTableMeta
{
    public static final String pkColumnName = "FDETAILID";

    public SubEntryTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();

        // This overrides the FENTRYID key set by super.init. FENTRYID then reappears as a plain
        // fixed column after FID and FSEQ.
        pkColumn = new LongColumn(pkColumnName);
        fixedColumns.add(new LongColumn(EntryTableMeta.pkColumnName));
    }
}
