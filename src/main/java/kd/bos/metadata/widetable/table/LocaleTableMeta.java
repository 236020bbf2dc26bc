/*
 * Defines the multi-language table that sits beside a root or entry table. It is keyed by a
 * varchar FPKID and adds a FLOCALEID column after the base fixed columns. Its type filter accepts
 * MuliLangTextField items.
 */
package kd.bos.metadata.widetable.table;

import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;
import kd.bos.metadata.widetable.table.column.VarcharColumn;

public class LocaleTableMeta extends WideTableBase
{
    public LocaleTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();
        // This key is a varchar, unlike the long FPKID in MulBaseDataTableMeta.
        pkColumn = new VarcharColumn("FPKID");
        fixedColumns.add(new VarcharColumn("FLOCALEID"));

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType(MuliLangTextField.class);
        registerTypeFilter(adapter);
    }

    @Override
    public void registerTypeFilter(EntityTypeSelectorAdapter mapper) {
        // Passes the adapter straight to the base class, which keeps only the last adapter
        // registered.
        super.registerTypeFilter(mapper);
    }
}
