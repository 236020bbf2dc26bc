/*
 * Holds the foreign-key link from a child table to its parent: the parent table and the list of
 * child columns. The owning table's genCreateTableSql writes those columns right after its key
 * column.
 */
package kd.bos.metadata.widetable.table;

import java.util.List;

import kd.bos.dataentity.metadata.database.DbMetadataBase;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 * 子表（宽表/多语言表）的外键关联信息
 *
 */
public class WideTableRelation extends DbMetadataBase
{
    /**
     * Stored by reference as passed; the create methods pass a one-element list holding the
     * parent's key column.
     */
    private List<WideTableColumn> columns;

    /**
     * Not read by genCreateTableSql; it only records which table the child columns come from.
     */
    private WideTableBase parentTable;

    public final List<WideTableColumn> getChildColumn() {
        return columns;
    }

    /**
     * Must be set before the owning table's genCreateTableSql runs, because that method loops over
     * this list whenever a relation is present.
     */
    public final void setChildColumn(List<WideTableColumn> value) {
        columns = value;
    }

    public final WideTableBase getParentTable() {
        return parentTable;
    }

    public final void setParentTable(WideTableBase value) {
        parentTable = value;
    }
}
