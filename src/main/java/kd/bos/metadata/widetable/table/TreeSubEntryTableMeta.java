/*
 * Defines a sub-entry table whose rows form a tree. It keeps the FDETAILID key and adds
 * FPARENTENTRYID after FENTRYID.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.metadata.widetable.table.column.LongColumn;

public class TreeSubEntryTableMeta extends SubEntryTableMeta
{
    public static final String PARENTENTRYID = "FPARENTENTRYID";

    public TreeSubEntryTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();

        fixedColumns.add(new LongColumn(PARENTENTRYID));
    }
}
