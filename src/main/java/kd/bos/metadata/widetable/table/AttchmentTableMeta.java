/*
 * Defines a child table for attachment fields. It keeps the FPKID long key and fixed columns from
 * its parent class, but swaps the type filter so that it accepts only AttachmentField items.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;

public class AttchmentTableMeta extends MulBaseDataTableMeta
{
    public AttchmentTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();
        // registerTypeFilter keeps only the last adapter, so this replaces the MulBasedataField
        // filter that super.init just registered.
        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType("kd.bos.metadata.entity.commonfield.AttachmentField");
        registerTypeFilter(adapter);
    }
}
