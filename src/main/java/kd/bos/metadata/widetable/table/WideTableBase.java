/*
 * Defines the shape that every wide table shares: a key column, an ordered list of fixed columns,
 * caller-supplied dynamic columns, an optional parent relation and one type filter. The
 * constructor calls the overridable init, which builds the base fixed columns. Subclasses chain to
 * it and then set their own key and extra columns. genCreateTableSql turns all of this into one
 * CREATE TABLE statement.
 */
package kd.bos.metadata.widetable.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.collect.BosCaseInsensitiveMap;
import kd.bos.exception.KDException;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.widetable.EntityTypeSelectorAdapter;
import kd.bos.metadata.widetable.table.column.VarcharColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 * 定义宽表的表结构
 *
 * 每个表由一组固定字段以及动态字段构成
 *
 */
public abstract class WideTableBase extends WideTableMetadataBase
{
    private static final String FENTITYKEY = "FENTITYITEMNAME";
    private static final String FTABLEID = "FDBID";

    //固定属性字段
    protected List<WideTableColumn> fixedColumns = new ArrayList<>(10);

    //动态属性字段
    private List<WideTableColumn> dynamicColumns = new ArrayList<>(10);

    //主键字段
    protected WideTableColumn pkColumn;

    //父子关系
    protected WideTableRelation relation;

    /**
     * Exposed through getIndexs; genCreateTableSql does not read it.
     */
    protected List<WideTableIndex> indexs = new ArrayList<>(10);

    protected List<WideTableConstraint> constraints = new ArrayList<>(10);

    //字段过滤器
    private EntityTypeSelectorAdapter mappers = null;

    public void registerTypeFilter(EntityTypeSelectorAdapter mapper) {
        this.mappers = mapper;
    }

    public boolean isTypeAcceptable(Class<? extends EntityItem> entity) {
        // With no adapter registered, every entity type is rejected.
        if (this.mappers != null) {
            return this.mappers.isAdaptable(entity);
        }
        return false;
    }

    public WideTableBase(String name) {
        super(name);
        // init runs after this class's field initializers but before any subclass's, so overrides
        // may use fixedColumns but not their own fields.
        this.init();
    }

    protected void init() {
        WideTableColumn fentitykey = new VarcharColumn(FENTITYKEY);
        fentitykey.setFieldLen(100);
        WideTableColumn ftableid = new VarcharColumn(FTABLEID);
        ftableid.setFieldLen(50);

        // Order here fixes the order in the SQL: FENTITYITEMNAME (length 100), then FDBID (length
        // 50).
        fixedColumns.add(fentitykey);
        fixedColumns.add(ftableid);

        // Every subclass must set pkColumn after super.init, or genCreateTableSql throws.
        pkColumn = null;
    }

    /**
     * Returns the live list, which callers such as SimpleWideTableMetaBuilder append to directly.
     */
    public List<WideTableColumn> getDynamicColumns() {
        return dynamicColumns;
    }

    public WideTableColumn getPkColumn() {
        return pkColumn;
    }

    public WideTableRelation getRelation() {
        return relation;
    }

    public void setRelation(WideTableRelation relation) {
        this.relation = relation;
    }

    public List<WideTableIndex> getIndexs() {
        return indexs;
    }

    public List<WideTableConstraint> getConstraints() {
        return constraints;
    }

    /**
     * Writes the key column first, then the relation's child columns, then the fixed columns, then
     * the dynamic columns, each line ending in a comma and CRLF. The statement closes with a
     * primary key constraint. For an EntryTableMeta T_E whose relation child column is FID, this
     * gives FENTRYID, FID, FENTITYITEMNAME, FDBID, FSEQ, then dynamic columns, then CONSTRAINT
     * PK_T_E PRIMARY KEY(FENTRYID). The constraint line ends the list, so the last column's
     * trailing comma stays valid SQL.
     */
    public String genCreateTableSql() {
        // A table without a key column cannot produce its constraint line, so generation stops
        // here.
        if (pkColumn == null) {
            throw new KDException("illegal table");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(String.format("CREATE TABLE %s (", this.getName())).append("\r\n");
        builder.append(pkColumn.genFieldDesc()).append(",").append("\r\n");

        // Records the relation's column names case-insensitively, so a fixed column with the same
        // name, such as FID in an entry table, is written only once.
        Map<String, Integer> dup = new BosCaseInsensitiveMap(10);
        if (relation != null) {
            for (WideTableColumn col : relation.getChildColumn()) {
                builder.append(col.genFieldDesc()).append(",").append("\r\n");
                dup.put(col.getName(), 1);
            }
        }

        for (WideTableColumn col : fixedColumns) {
            // Only relation columns cause a skip; the key column and dynamic columns are never
            // checked against other names.
            if (dup.get(col.getName()) != null) continue;
            builder.append(col.genFieldDesc()).append(",").append("\r\n");
        }

        for (WideTableColumn col : dynamicColumns) {
            builder.append(col.genFieldDesc()).append(",").append("\r\n");
        }

        builder.append(String.format("CONSTRAINT PK_%s PRIMARY KEY(%s)", this.getName(), pkColumn.getName())).append("\r\n");

        builder.append(" );");

        return builder.toString();
    }
}
