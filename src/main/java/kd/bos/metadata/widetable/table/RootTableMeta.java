/*
 * Defines the top-level wide table, keyed by FID, with only the base fixed columns. Its relation
 * is read through the plain base getter and may stay null. It builds child tables in the same way
 * as EntryTableMeta: one locale table created lazily and cached, plus multi-basedata and
 * attachment tables created fresh on every call. Each child is linked by a relation whose child
 * column is this table's FID key column.
 */
package kd.bos.metadata.widetable.table;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.widetable.IAssociatedTableSupport;
import kd.bos.metadata.widetable.table.column.LongColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 * 根表
 */
public class RootTableMeta extends WideTableBase implements IAssociatedTableSupport
{
    public static final String pkColumnName = "FID";

    /**
     * Live list returned by getBoundMulBDTable; createMulBDTable does not add to it.
     */
    private List<MulBaseDataTableMeta> mbds = new ArrayList<>();
    private List<AttchmentTableMeta> atts = new ArrayList<>();
    /**
     * Holds the locale table after the first createAndBindLocaleTable call; null before that.
     */
    private WideTableBase locale = null;

    public RootTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the null key left by the base init; without it genCreateTableSql throws.
        pkColumn = new LongColumn(pkColumnName);
    }

    @Override
    public String getLocaleTableName()
    {
        // For a table named T_BILL this gives T_BILL_l.
        return getName() + "_l";
    }

    @Override
    public WideTableBase createAndBindLocaleTable() {
        // Builds the locale table once; later calls return the cached instance.
        if (locale == null) {
            LocaleTableMeta localeTableMeta = new LocaleTableMeta(getLocaleTableName());
            WideTableRelation ref = new WideTableRelation();
            ref.setParentTable(this);
            List<WideTableColumn> columns = new ArrayList<>(1);
            // The child table gets this FID column object itself, so in its generated SQL FID
            // follows the child's own key.
            columns.add(this.pkColumn);
            ref.setChildColumn(columns);
            localeTableMeta.setRelation(ref);
            locale = localeTableMeta;
        }

        return locale;
    }

    @Override
    public MulBaseDataTableMeta createMulBDTable(String tableName) {
        // A new table is created on every call, so two calls with the same name give two separate
        // objects.
        MulBaseDataTableMeta tableMeta = new MulBaseDataTableMeta(tableName);
        WideTableRelation ref = new WideTableRelation();
        ref.setParentTable(this);
        List<WideTableColumn> columns = new ArrayList<>(1);
        columns.add(this.pkColumn);
        ref.setChildColumn(columns);
        tableMeta.setRelation(ref);
        return tableMeta;
    }

    @Override
    public AttchmentTableMeta createAttachmentTable(String tableName) {
        // Each call returns a new attachment table linked to this table's FID.
        AttchmentTableMeta tableMeta = new AttchmentTableMeta(tableName);
        WideTableRelation ref = new WideTableRelation();
        ref.setParentTable(this);
        List<WideTableColumn> columns = new ArrayList<>(1);
        columns.add(this.pkColumn);
        ref.setChildColumn(columns);
        tableMeta.setRelation(ref);
        return tableMeta;
    }

    @Override
    public List<AttchmentTableMeta> getBoundAttachmentTable() {
        return atts;
    }

    @Override
    public List<MulBaseDataTableMeta> getBoundMulBDTable() {
        return mbds;
    }
}
