/*
 * Defines a child table for multi-basedata fields, keyed by a long FPKID. By default it accepts
 * MulBasedataField items. It also offers a finer check that compares a field's database type with
 * the table's FBASEDATAID column.
 */
package kd.bos.metadata.widetable.table;

import java.util.Optional;

import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;
import kd.bos.metadata.widetable.table.column.LongColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

public class MulBaseDataTableMeta extends WideTableBase
{
    public static final String pkColumnName = "FPKID";
    
    public MulBaseDataTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();
        pkColumn = new LongColumn(pkColumnName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType(MulBasedataField.class);
        registerTypeFilter(adapter);
    }

    /**
     * This overload takes a field instance and ignores the registered adapter. It looks for a
     * dynamic column named FBASEDATAID, matched case-insensitively, and compares its
     * getFieldDBType with the field's. For example, a table with a dynamic column fbasedataid
     * accepts a field only if the two types are equal. With no such column it returns false.
     */
    public boolean isTypeAcceptable(MulBasedataField entity) {
        Optional<WideTableColumn> col = getDynamicColumns().stream().filter(t -> "FBASEDATAID".equalsIgnoreCase(t.getName())).findFirst();
        if (col.isPresent()) {
            return col.get().getFieldDBType() == entity.getFieldDBType();
        }
        return false;
    }
}
