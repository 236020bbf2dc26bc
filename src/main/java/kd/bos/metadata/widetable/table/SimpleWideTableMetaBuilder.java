/*
 * Builds wide tables through static factories, one per table kind: root, entry, multi-basedata,
 * sub-entry and tree entry. Each factory creates the table, whose own init sets its key and fixed
 * columns. It then replaces the table's type filter with an adapter for the matching entity type.
 * The caller adds dynamic columns through addColumn or addColumns and calls build. Build hands
 * back the same mutable table, so columns added after build still change it.
 */
package kd.bos.metadata.widetable.table;

import java.util.List;

import kd.bos.metadata.entity.WideTableBaseEntity;
import kd.bos.metadata.entity.WideTableBillEntity;
import kd.bos.metadata.widetable.EntityItemUtil;
import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

public class SimpleWideTableMetaBuilder
{
    /**
     * Set only by the static factories; a builder made with the default constructor leaves this
     * null, and addColumn then fails.
     */
    private WideTableBase table;

    public static SimpleWideTableMetaBuilder getRootTableBuilder(String tableName) {
        SimpleWideTableMetaBuilder builder = new SimpleWideTableMetaBuilder();
        builder.table = new RootTableMeta(tableName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        // A root table accepts both bill and basedata wide-table entities; this adapter replaces
        // any filter set during construction.
        adapter.registerWhiteType(WideTableBillEntity.class);
        adapter.registerWhiteType(WideTableBaseEntity.class);
        builder.table.registerTypeFilter(adapter);

        return builder;
    }

    public static SimpleWideTableMetaBuilder getEntryTableBuilder(String tableName) {
        SimpleWideTableMetaBuilder builder = new SimpleWideTableMetaBuilder();
        builder.table = new EntryTableMeta(tableName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        // The accepted type is given by the class name that EntityItemUtil resolves, not by a
        // class literal.
        adapter.registerWhiteType(EntityItemUtil.getElementClassName("WideTableBillFormModel", "EntryEntity"));
        builder.table.registerTypeFilter(adapter);

        return builder;
    }

    public static SimpleWideTableMetaBuilder getMulBDTableBuilder(String tableName) {
        SimpleWideTableMetaBuilder builder = new SimpleWideTableMetaBuilder();
        builder.table = new MulBaseDataTableMeta(tableName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        // This replaces the MulBasedataField class filter that MulBaseDataTableMeta.init
        // registered with one built from a resolved class name.
        adapter.registerWhiteType(EntityItemUtil.getElementClassName("WideTableBillFormModel", "MulBasedataField"));
        builder.table.registerTypeFilter(adapter);

        return builder;
    }
    /**
     * Produces a sub-entry table whose key is FDETAILID and whose fixed columns include FENTRYID.
     */
    public static SimpleWideTableMetaBuilder getSubEntryTableBuilder(String tableName) {
        SimpleWideTableMetaBuilder builder = new SimpleWideTableMetaBuilder();
        builder.table = new SubEntryTableMeta(tableName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType(EntityItemUtil.getElementClassName("WideTableBillFormModel", "SubEntryEntity"));
        builder.table.registerTypeFilter(adapter);
        return builder;
    }

    public static SimpleWideTableMetaBuilder getTreeEntryTableBuilder(String tableName) {
        SimpleWideTableMetaBuilder builder = new SimpleWideTableMetaBuilder();
        // Produces a tree entry table, which carries FPARENTENTRYID as an extra fixed column.
        builder.table = new TreeEntryTableMeta(tableName);

        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType(EntityItemUtil.getElementClassName("WideTableBillFormModel", "TreeEntryEntity"));
        builder.table.registerTypeFilter(adapter);
        return builder;
    }

    public SimpleWideTableMetaBuilder addColumn(WideTableColumn col) {
        // Adds to the table's live dynamic column list; duplicates are not checked here, and
        // genCreateTableSql does not remove them either.
        table.getDynamicColumns().add(col);
        return this;
    }

    public SimpleWideTableMetaBuilder addColumns(List<WideTableColumn> cols) {
        table.getDynamicColumns().addAll(cols);
        return this;
    }

    /**
     * Returns the same instance every time; no validation happens here, so a missing key surfaces
     * only in genCreateTableSql.
     */
    public WideTableBase build() {
        return table;
    }
}
