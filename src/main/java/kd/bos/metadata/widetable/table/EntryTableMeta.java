/*
 * Defines the wide table for an entry, keyed by FENTRYID, with FID and FSEQ added after the base
 * fixed columns. It must be linked to a parent table through setRelation before getRelation is
 * read. It builds its own child tables: one cached locale table, plus any number of multi-basedata
 * and attachment tables. Each child gets a WideTableRelation whose parent is this table and whose
 * only child column is this table's primary key column at the time of the call.
 */
package kd.bos.metadata.widetable.table;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.metadata.widetable.IAssociatedTableSupport;
import kd.bos.metadata.widetable.table.column.IntegerColumn;
import kd.bos.metadata.widetable.table.column.LongColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

public class EntryTableMeta extends WideTableBase implements IAssociatedTableSupport
{
    public static final String pkColumnName = "FENTRYID";
    private static final String seq = "FSEQ";

    /**
     * Live list returned by getBoundMulBDTable; createMulBDTable never adds to it, so a created
     * table is listed only if a caller adds it here.
     */
    private List<MulBaseDataTableMeta> mbds = new ArrayList<>();
    /**
     * Live list returned by getBoundAttachmentTable; createAttachmentTable never adds to it.
     */
    private List<AttchmentTableMeta> atts = new ArrayList<>();
    /**
     * Holds the locale table once createAndBindLocaleTable has built it; null until then.
     */
    private WideTableBase locale = null;

    public EntryTableMeta(String name)
    {
        super(name);
    }

    @Override
    protected void init() {
        // init runs from the WideTableBase constructor, before this class's field initializers, so
        // it must not read mbds, atts or locale.
        super.init();
        pkColumn = new LongColumn(pkColumnName);
        // The base init has already added FENTITYITEMNAME and FDBID, so the fixed columns end up
        // in the order FENTITYITEMNAME, FDBID, FID, FSEQ.
        fixedColumns.add(new LongColumn("FID"));
        fixedColumns.add(new IntegerColumn(seq));
    }

    @Override
    public WideTableRelation getRelation() {
        WideTableRelation rel = super.getRelation();
        // Unlike the base getter, this throws when no relation was set, so call setRelation first.
        if (rel == null) {
            throw new KDException("Foreign key reference is missing. Association with the parent table is required.");
        }
        return rel;
    }

    @Override
    public String getLocaleTableName()
    {
        // For a table named T_ENTRY this gives T_ENTRY_l.
        return getName() + "_l";
    }

    @Override
    public WideTableBase createAndBindLocaleTable() {
        // Only the first call builds the locale table; later calls return the same instance, so
        // its relation keeps the pkColumn read on that first call.
        if (locale == null) {
            LocaleTableMeta localeTableMeta = new LocaleTableMeta(getLocaleTableName());
            WideTableRelation ref = new WideTableRelation();
            ref.setParentTable(this);
            List<WideTableColumn> columns = new ArrayList<>(1);
            // The key column object itself is shared, not a copy; in SubEntryTableMeta this is
            // FDETAILID, not FENTRYID.
            columns.add(this.pkColumn);
            ref.setChildColumn(columns);
            localeTableMeta.setRelation(ref);
            locale = localeTableMeta;
        }

        return locale;
    }

    @Override
    public MulBaseDataTableMeta createMulBDTable(String tableName) {
        // Each call returns a new, separate table that links back to this one by the current key
        // column.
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
        // Works the same as createMulBDTable, but the new table only accepts AttachmentField
        // items.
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
