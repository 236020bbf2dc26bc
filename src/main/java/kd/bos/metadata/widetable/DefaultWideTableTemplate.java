/*
 * Builds, once per instance, a fixed set of wide-table definitions: one root table, three entry
 * tables, six sub-entry tables and three tree-entry tables. Each of these tables carries the same
 * 222 typed spare columns. Locale, multi-select base data and attachment tables are added for
 * every table that supports them. getConfiguration builds parents before children, because each
 * child relation takes its parent's primary-key column, and caches the result in configuration.
 * Each spare column holds an EntityTypeSelectorAdapter that names the field element classes,
 * looked up by id in the WideTableBillFormModel domain model, that may be stored in it.
 */
package kd.bos.metadata.widetable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.metadata.widetable.table.EntryTableMeta;
import kd.bos.metadata.widetable.table.RootTableMeta;
import kd.bos.metadata.widetable.table.SimpleWideTableMetaBuilder;
import kd.bos.metadata.widetable.table.SubEntryTableMeta;
import kd.bos.metadata.widetable.table.TreeEntryTableMeta;
import kd.bos.metadata.widetable.table.WideTableBase;
import kd.bos.metadata.widetable.table.WideTableRelation;
import kd.bos.metadata.widetable.table.column.CharColumn;
import kd.bos.metadata.widetable.table.column.DateRangeEndColumn;
import kd.bos.metadata.widetable.table.column.DateRangeStartColumn;
import kd.bos.metadata.widetable.table.column.DecimalColumn;
import kd.bos.metadata.widetable.table.column.IntegerColumn;
import kd.bos.metadata.widetable.table.column.LongColumn;
import kd.bos.metadata.widetable.table.column.NClobColumn;
import kd.bos.metadata.widetable.table.column.NvarcharColumn;
import kd.bos.metadata.widetable.table.column.TimeRangeEndColumn;
import kd.bos.metadata.widetable.table.column.TimeRangeStartColumn;
import kd.bos.metadata.widetable.table.column.TimeStampColumn;
import kd.bos.metadata.widetable.table.column.VarcharColumn;
import kd.bos.metadata.widetable.table.column.WideTableColumn;

/**
 *
 * 默认的大宽表模板定义，字段类型取自id为WideTableBillFormModel的领域模型<br>
 * T_SYS_WT_ROOT根表<br>
 * T_SYS_WT_E*_ENTRY单据体表<br>
 * T_SYS_WT_SE*_ENTRY二级单据体表<br>
 * T_SYS_WT_TE*_ENTRY树形单据体表<br>
 * 以及各表关联的本地化表、多选基础资料表和附件表
 *
 * @see IWideTableMetaService
 */
final class DefaultWideTableTemplate {
    private static final String ROOTTABLENAME = "T_SYS_WT_ROOT";

    /**
     * The name patterns take a 1-based index through %s, so STRING_ENTRY with 2 gives
     * T_SYS_WT_E2_ENTRY.
     */
    private static final String STRING_ENTRY = "T_SYS_WT_E%s_ENTRY";

    private static final String STRING_SUBENTRY = "T_SYS_WT_SE%s_ENTRY";

    private static final String STRING_TREEENTRY = "T_SYS_WT_TE%s_ENTRY";

    private static final String STRING_TREESUBENTRY = "T_SYS_WT_TSE%s_ENTRY";

    /**
     * The associated-table patterns come in a BD, EBD and SBD form, chosen by the owning table's
     * kind, and the index restarts at 1 for each owner.
     */
    private static final String STRING_MULBD = "T_SYS_WT_BD%s_MULBD";

    private static final String STRING_ENTRYMULBD = "T_SYS_WT_EBD%s_MULBD";

    private static final String STRING_SUBENTRYMULBD = "T_SYS_WT_SBD%s_MULBD";

    private static final String STRING_ATT = "T_SYS_WT_BD%s_ATT";

    private static final String STRING_ENTRYATT = "T_SYS_WT_EBD%s_ATT";

    private static final String STRING_SUBENTRYATT = "T_SYS_WT_SBD%s_ATT";

    /**
     * Stays null until a getConfiguration call completes; after that, every call on this instance
     * returns the same collection.
     */
    private WideTableCollection configuration = null;

    private DefaultWideTableTemplate() {}

    static DefaultWideTableTemplate createInstance() {
        return new DefaultWideTableTemplate();
    }

    /**
     * 获取TableCollection
     */
    public WideTableCollection getConfiguration() {
        if (configuration != null) {
            return configuration;
        }
        List<WideTableBase> allWideTables = new ArrayList<>(10);
        // The root must be built first, because the entry and tree-entry relations below take its
        // primary-key column.
        WideTableBase root = buildRootTemplate();
        allWideTables.add(root);

        List<? extends WideTableBase> entrys = buildEntryTemplate(root);
        allWideTables.addAll(entrys);

        // Sub entries are built from the entry list, not from the root, so they hang under entry
        // tables; tree entries get no sub entries.
        List<? extends WideTableBase> subEntrys = buildSubEntryTemplate(entrys);
        allWideTables.addAll(subEntrys);

        List<? extends WideTableBase> treeEntrys = buildTreeEntryTemplate(root);
        allWideTables.addAll(treeEntrys);

        // Associated tables are gathered here and appended after the loop. Adding them to
        // allWideTables during iteration would make the iterator throw
        // ConcurrentModificationException, and appending later also keeps the new tables from
        // being scanned for associated tables of their own.
        List<WideTableBase> et = new ArrayList<>(10);
        for (Iterator<WideTableBase> it = allWideTables.iterator(); it.hasNext();) {
            WideTableBase base = it.next();
            // Only tables implementing IAssociatedTableSupport get associated tables; the
            // interface's default methods also add each new multi-select and attachment table to
            // the owner's bound lists.
            if (base instanceof IAssociatedTableSupport) {
                WideTableBase locale = buildLocaleTemplate((IAssociatedTableSupport)base);
                if (locale != null) {
                    et.add(locale);
                }
                // Five multi-select tables and five attachment tables are requested per owner.
                List<WideTableBase> mbds = buildMulBDTemplate((IAssociatedTableSupport)base, 5);
                if (mbds != null) {
                    et.addAll(mbds);
                }
                List<WideTableBase> atts = buildAttTemplate((IAssociatedTableSupport)base, 5);
                if (atts != null) {
                    et.addAll(atts);
                }
            }
        }
        allWideTables.addAll(et);

        // The collection is cached only after every table has been built, so an exception partway
        // through leaves configuration null and the next call starts over.
        configuration = new WideTableCollection(allWideTables);
        return configuration;
    }

    /*
     * 根据规则创建RootTable
     */
    private static RootTableMeta buildRootTemplate() {
        // The cast to RootTableMeta relies on the root builder producing that type; if it does
        // not, a ClassCastException is thrown.
        SimpleWideTableMetaBuilder builder = SimpleWideTableMetaBuilder.getRootTableBuilder(ROOTTABLENAME);
        builder.addColumns(getEntryDynamicColumns());
        return (RootTableMeta)builder.build();
    }

    /*
     * 根据规则创建EntryTable
     */
    private static List<? extends WideTableBase> buildEntryTemplate(WideTableBase parentTable) {
        // Produces T_SYS_WT_E1_ENTRY to T_SYS_WT_E3_ENTRY, each with its own fresh list of spare
        // columns, so no column object is shared between tables.
        final int limit = 3;
        List<EntryTableMeta> entryTableList = new ArrayList<>(3);
        for (int i = 1; i <= limit; i++) {
            String tableName = String.format(STRING_ENTRY, i);
            SimpleWideTableMetaBuilder builder = SimpleWideTableMetaBuilder.getEntryTableBuilder(tableName);
            builder.addColumns(getEntryDynamicColumns());
            EntryTableMeta it = (EntryTableMeta)builder.build();
            // Each child gets its own relation object, but all three point at the same parent
            // instance and its primary-key column.
            WideTableRelation relation = new WideTableRelation();
            List<WideTableColumn> childs = new ArrayList<>(1);
            childs.add(parentTable.getPkColumn());
            relation.setParentTable(parentTable); // 父表
            relation.setChildColumn(childs); // 子表id列与父表fk列相关联
            it.setRelation(relation);
            entryTableList.add(it);
        }
        return entryTableList;
    }

    /*
     * 根据规则创建TreeEntryTable
     */
    private static List<? extends WideTableBase> buildTreeEntryTemplate(WideTableBase parentTable) {
        // Works the same way as buildEntryTemplate, but uses the tree-entry builder and the names
        // T_SYS_WT_TE1_ENTRY to T_SYS_WT_TE3_ENTRY, all directly under the root.
        final int limit = 3;
        List<TreeEntryTableMeta> treeEntryTableList = new ArrayList<>(3);
        for (int i = 1; i <= limit; i++) {
            String tableName = String.format(STRING_TREEENTRY, i);
            SimpleWideTableMetaBuilder builder = SimpleWideTableMetaBuilder.getTreeEntryTableBuilder(tableName);
            builder.addColumns(getEntryDynamicColumns());
            TreeEntryTableMeta it = (TreeEntryTableMeta)builder.build();
            WideTableRelation relation = new WideTableRelation();
            List<WideTableColumn> childs = new ArrayList<>(1);
            childs.add(parentTable.getPkColumn());
            relation.setParentTable(parentTable); // 父表
            relation.setChildColumn(childs); // 子表id列与父表fk列相关联
            it.setRelation(relation);
            treeEntryTableList.add(it);
        }
        return treeEntryTableList;
    }

    /*
     * 根据规则创建SubEntryTable，父表在单据体表中轮流选取
     */
    private static List<? extends WideTableBase> buildSubEntryTemplate(List<? extends WideTableBase> parents) {
        // Two sub entries per parent: with three entry tables, limit is 6 and the tables are named
        // T_SYS_WT_SE1_ENTRY to T_SYS_WT_SE6_ENTRY.
        final int limit = 2 * parents.size();
        List<SubEntryTableMeta> subEntryTableList = new ArrayList<>(3);
        for (int i = 1; i <= limit; i++) {
            // Parents rotate by i modulo the list size: for i from 1 to 6 with three entries, the
            // indexes are 1, 2, 0, 1, 2, 0, so each entry table gets two sub entries. An empty
            // parents list makes limit 0, and the modulo is never reached.
            final WideTableBase parent = parents.get(i % parents.size());
            String tableName = String.format(STRING_SUBENTRY, i);
            SimpleWideTableMetaBuilder builder = SimpleWideTableMetaBuilder.getSubEntryTableBuilder(tableName);
            builder.addColumns(getEntryDynamicColumns());
            SubEntryTableMeta it = (SubEntryTableMeta)builder.build();
            WideTableRelation relation = new WideTableRelation();
            List<WideTableColumn> childs = new ArrayList<>(1);
            childs.add(parent.getPkColumn());
            relation.setParentTable(parent); // 父表
            relation.setChildColumn(childs); // 子表id列与父表fk列相关联
            it.setRelation(relation);
            subEntryTableList.add(it);
        }
        return subEntryTableList;
    }

    /*
     * 根据规则创建AttataChTable
     */
    private static List<WideTableBase> buildAttTemplate(IAssociatedTableSupport support, int size) {
        // Returns one element per index from 1 to size, whatever createAndBindAttachmentTable
        // returned; for an entry owner this gives T_SYS_WT_EBD1_ATT to T_SYS_WT_EBD5_ATT.
        List<WideTableBase> list = new ArrayList<>(size);
        for (int i = 1; i <= size; i++) {
            String pattern = STRING_ATT;
            // SubEntryTableMeta is tested before EntryTableMeta, and any other owner falls back to
            // the BD pattern. Names depend only on the owner's kind and i, so every entry table
            // gets the same five names.
            if (support instanceof SubEntryTableMeta) {
                pattern = STRING_SUBENTRYATT;
            } else if (support instanceof EntryTableMeta) {
                pattern = STRING_ENTRYATT;
            }
            // The default interface method creates the table and appends it to the owner's bound
            // attachment list before returning it here.
            WideTableBase tableBase = support.createAndBindAttachmentTable(String.format(pattern, i));
            if (tableBase != null) {
                // Every attachment table gets one new integer FBASEDATAID column whitelisted for
                // the attachment field class.
                WideTableColumn column = getAttColumns();
                if (column != null) {
                    tableBase.getDynamicColumns().add(column);
                }
            }
            list.add(tableBase);
        }
        return list;
    }

    /*
     * 根据规则创建LocaleTable
     */
    private static WideTableBase buildLocaleTemplate(IAssociatedTableSupport support) {
        // When the owner returns null there is no locale table, and getConfiguration skips it.
        // Otherwise the 30 multilingual columns are appended to the table's own dynamic column
        // list, which therefore has to accept additions.
        WideTableBase tableBase = support.createAndBindLocaleTable();
        if (tableBase != null) {
            tableBase.getDynamicColumns().addAll(getLocaleDynamicColumns());
        }
        return tableBase;
    }

    /*
     * 根据规则创建MulBDTable
     */
    private static List<WideTableBase> buildMulBDTemplate(IAssociatedTableSupport support, int size) {
        List<WideTableBase> list = new ArrayList<>(size);
        // Alternates the type of the FBASEDATAID column: with size 5, tables 1, 3 and 5 get a long
        // column and tables 2 and 4 get a varchar column.
        boolean longType = true;
        for (int i = 1; i <= size; i++) {
            String pattern = STRING_MULBD;
            if (support instanceof SubEntryTableMeta) {
                pattern = STRING_SUBENTRYMULBD;
            } else if (support instanceof EntryTableMeta) {
                pattern = STRING_ENTRYMULBD;
            }
            WideTableBase tableBase = support.createAndBindMulBDTable(String.format(pattern, i));
            if (tableBase != null) {
                WideTableColumn column = getMulBDColumns(longType ? 0 : 1);
                // The flag flips only when a table was created, so a null table does not shift the
                // long/varchar alternation for the next one.
                longType = !longType;
                if (column != null) {
                    tableBase.getDynamicColumns().add(column);
                }
            }
            list.add(tableBase);
        }
        return list;
    }

    /*
     * 填充Char类型的字段
     */
    private static void appendCharColums(List<WideTableColumn> cols, int size) {
        // One adapter is shared by every column built in this call, so any later change to its
        // lists affects all of those columns; the same holds in the other append methods.
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("CheckBoxField"));
        apt.registerWhiteType(getElementClass("RadioField"));
        for (int i = 1; i <= size; i++) {
            // Names run from fk_1_char to fk_50_char for the size used by getEntryDynamicColumns.
            CharColumn column = new CharColumn(String.format("fk_%s_char", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充Int类型的字段
     */
    private static void appendIntColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        // IntegerField is also whitelisted for the long columns, so an integer field can go into
        // either kind.
        apt.registerWhiteType(getElementClass("IntegerField"));
        apt.registerWhiteType(getElementClass("TimeField"));
        // Time range fields are given the paired fk_tr columns built by appendTimeRangeColums.
        apt.registerBlackType(getElementClass("TimeRangeField"));
        for (int i = 1; i <= size; i++) {
            WideTableColumn column = new IntegerColumn(String.format("fk_%s_int", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充Long类型的字段
     */
    private static void appendLongColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        // BasedataField and AssistantField are also whitelisted for the nvarchar columns, so those
        // fields can go into either kind.
        apt.registerWhiteType(getElementClass("IntegerField"));
        apt.registerWhiteType(getElementClass("BigIntField"));
        apt.registerWhiteType(getElementClass("AddressField"));
        apt.registerWhiteType(getElementClass("BillTypeField"));
        apt.registerWhiteType(getElementClass("BasedataField"));
        apt.registerWhiteType(getElementClass("AssistantField"));
        apt.registerWhiteType(getElementClass("OrgField"));
        apt.registerWhiteType(getElementClass("CurrencyField"));
        apt.registerWhiteType(getElementClass("CityField"));
        apt.registerWhiteType(getElementClass("CreaterField"));
        apt.registerWhiteType(getElementClass("ModifierField"));
        apt.registerWhiteType(getElementClass("UnitField"));
        apt.registerWhiteType(getElementClass("AttachmentCountField"));
        apt.registerWhiteType(getElementClass("CityField"));
        for (int i = 1; i <= size; i++) {
            WideTableColumn column = new LongColumn(String.format("fk_%s_long", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充String类型的字段
     */
    private static void appendTextColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("TextField"));
        apt.registerWhiteType(getElementClass("TextAreaField"));
        apt.registerWhiteType(getElementClass("ComboField"));
        apt.registerWhiteType(getElementClass("MulComboField"));
        apt.registerWhiteType(getElementClass("BillNoField"));
        apt.registerWhiteType(getElementClass("BasedataField"));
        apt.registerWhiteType(getElementClass("AssistantField"));
        apt.registerWhiteType(getElementClass("BillStatusField"));
        apt.registerWhiteType(getElementClass("AdminDivisionField"));
        apt.registerWhiteType(getElementClass("BillNoField"));
        apt.registerWhiteType(getElementClass("RadioGroupField"));
        apt.registerWhiteType(getElementClass("RadioGroupField"));
        apt.registerWhiteType(getElementClass("PictureField"));
        // The black list wins over the white list in isAdaptable; multilingual and large text
        // fields are given the fk_ml and fk_lg columns instead.
        apt.registerBlackType(getElementClass("MuliLangTextField"));
        apt.registerBlackType(getElementClass("LargeTextField"));
        for (int i = 1; i <= size; i++) {
            // Names run fk_1_nvarchar to fk_15_nvarchar; the multilingual and large-text columns
            // use an ml or lg infix, so their names do not clash with these.
            NvarcharColumn column = new NvarcharColumn(String.format("fk_%s_nvarchar", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充时间类型的字段
     */
    private static void appendDateColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("DateField"));
        apt.registerWhiteType(getElementClass("DateTimeField"));
        apt.registerWhiteType(getElementClass("CreateDateField"));
        apt.registerWhiteType(getElementClass("ModifyDateField"));
        // Date range fields are given the paired fk_dr timestamp columns instead.
        apt.registerBlackType(getElementClass("DateRangeField"));
        for (int i = 1; i <= size; i++) {
            TimeStampColumn column = new TimeStampColumn(String.format("fk_%s_timestamp", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充本地化字符类型的字段
     */
    private static void appendMuliLangColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("MuliLangTextField"));
        for (int i = 1; i <= size; i++) {
            // Yields fk_ml_1_nvarchar to fk_ml_5_nvarchar; getLocaleDynamicColumns uses the same
            // pattern for fk_ml_1 to fk_ml_30 in locale tables.
            WideTableColumn column = new NvarcharColumn(String.format("fk_%s_%s_nvarchar", "ml", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充数值类型的字段
     */
    private static void appendDecimalColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("DecimalField"));
        apt.registerWhiteType(getElementClass("AmountField"));
        apt.registerWhiteType(getElementClass("BaseUnitqtyField"));
        apt.registerWhiteType(getElementClass("QtyField"));
        apt.registerWhiteType(getElementClass("PriceField"));
        apt.registerWhiteType(getElementClass("StepperField"));
        for (int i = 1; i <= size; i++) {
            WideTableColumn column = new DecimalColumn(String.format("fk_%s_decimal", i));
            column.registerTypeFilter(apt);
            cols.add(column);
        }
    }

    /*
     * 填充时间范围类型的字段
     */
    private static void appendTimeRangeColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("TimeRangeField"));
        // The end column's adapter has a non-empty white list, so isAdaptable does not open it to
        // every type as an empty list would; only the start column is whitelisted for
        // TimeRangeField.
        EntityTypeSelectorAdapter noApt = new EntityTypeSelectorAdapter();
        noApt.registerWhiteType("");
        for (int i = 1; i <= size; i++) {
            TimeRangeStartColumn sColumn =
                new TimeRangeStartColumn(String.format("fk_%s_%s_int_s", "tr", i));
            sColumn.registerTypeFilter(apt);
            cols.add(sColumn);
            TimeRangeEndColumn eColumn = new TimeRangeEndColumn(String.format("fk_%s_%s_int_e", "tr", i));
            eColumn.registerTypeFilter(noApt);
            // bind links each start column to its end column. Each i adds two columns,
            // fk_tr_i_int_s then fk_tr_i_int_e, so size 3 yields six.
            sColumn.bind(eColumn);
            cols.add(eColumn);
        }
    }

    /*
     * 填充日期范围类型的字段
     */
    private static void appendDateRangeColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("DateRangeField"));
        EntityTypeSelectorAdapter noApt = new EntityTypeSelectorAdapter();
        noApt.registerWhiteType("");
        // Mirrors the time-range method: size 3 yields fk_dr_1_timestamp_s, fk_dr_1_timestamp_e
        // and so on, six columns in all.
        for (int i = 1; i <= size; i++) {
            DateRangeStartColumn sColumn =
                new DateRangeStartColumn(String.format("fk_%s_%s_timestamp_s", "dr", i));
            sColumn.registerTypeFilter(apt);
            cols.add(sColumn);
            DateRangeEndColumn eColumn =
                new DateRangeEndColumn(String.format("fk_%s_%s_timestamp_e", "dr", i));
            eColumn.registerTypeFilter(noApt);
            cols.add(eColumn);
            sColumn.bind(eColumn);
        }
    }

    /*
     * 填充大文本类型的字段，大文本由两个field合成的，所以需要两个字段
     */
    private static void appendLargeTextColums(List<WideTableColumn> cols, int size) {
        EntityTypeSelectorAdapter apt = new EntityTypeSelectorAdapter();
        apt.registerWhiteType(getElementClass("LargeTextField"));
        EntityTypeSelectorAdapter noApt = new EntityTypeSelectorAdapter();
        noApt.registerWhiteType("");
        for (int i = 1; i <= size; i++) {
            WideTableColumn column1 = new NvarcharColumn(String.format("fk_%s_%s_nvarchar", "lg", i));
            column1.registerTypeFilter(apt);
            cols.add(column1);
            // The second column is an NClob despite its nvarchar_tag name. It gets the separate
            // noApt adapter, so only column1 is whitelisted for LargeTextField.
            WideTableColumn column2 = new NClobColumn(String.format("fk_%s_%s_nvarchar_tag", "lg", i));
            column2.registerTypeFilter(noApt);
            cols.add(column2);
        }
    }

    /**
     * 生成大宽表root表，单据体，二级单据体，树形单据体等表的动态列信息
     */
    private static List<WideTableColumn> getEntryDynamicColumns() {
        // Each call builds fresh column and adapter objects. The counts are 50 char, 24 int, 50
        // long, 15 nvarchar, 14 timestamp, 50 decimal, 5 multilingual, one large-text pair, three
        // date-range pairs and three time-range pairs: 222 columns in all.
        List<WideTableColumn> cols = new ArrayList<>(50);
        final int charMaxSize = 50;
        final int intMaxSize = 24;
        final int longMaxSize = 50;
        final int textMaxSize = 15;
        final int dateMaxSize = 14;
        final int decimalMaxSize = 50;
        final int localeMaxSize = 5;
        final int largetextMaxSize = 1;
        final int timerangeMaxSize = 3;
        final int daterangeMaxSize = 3;
        // The append order fixes the column order in every table built from this list.
        appendCharColums(cols, charMaxSize);
        appendIntColums(cols, intMaxSize);
        appendLongColums(cols, longMaxSize);
        appendTextColums(cols, textMaxSize);
        appendDateColums(cols, dateMaxSize);
        appendDecimalColums(cols, decimalMaxSize);
        appendMuliLangColums(cols, localeMaxSize);
        appendLargeTextColums(cols, largetextMaxSize);
        appendDateRangeColums(cols, daterangeMaxSize);
        appendTimeRangeColums(cols, timerangeMaxSize);
        return cols;
    }

    /*
     * 获取相关字段的对应的实体类型
     */
    private static String getElementClass(String elementId) {

        // Returns null when the model has no element with that id, and the adapter then registers
        // that null as is.
        return EntityItemUtil.getElementClassName("WideTableBillFormModel", elementId);
    }

    /**
     * 生成本地化表的动态信息
     */
    private static List<WideTableColumn> getLocaleDynamicColumns() {
        final int mlMaxSize = 30;
        List<WideTableColumn> cols = new ArrayList<>(mlMaxSize);
        // Unlike the append methods, each column here gets its own adapter instance, though every
        // one whitelists only MuliLangTextField.
        for (int i = 1; i <= mlMaxSize; i++) {
            WideTableColumn column = new NvarcharColumn(String.format("fk_%s_%s_nvarchar", "ml", i));
            EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
            adapter.registerWhiteType(getElementClass("MuliLangTextField"));
            column.registerTypeFilter(adapter);
            cols.add(column);
        }
        return cols;
    }

    /**
     * 生成多选表的动态字段
     *
     * @param type 0代表long，1代表varchar
     */
    private static WideTableColumn getMulBDColumns(int type) {
        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        adapter.registerWhiteType(getElementClass("MulBasedataField"));
        WideTableColumn column = null;
        // Any type other than 0 or 1 throws; buildMulBDTemplate only ever passes 0 or 1.
        switch (type) {
            case 0:
                // Both variants use the column name FBASEDATAID; only the column class differs.
                column = new LongColumn("FBASEDATAID");
                break;
            case 1:
                column = new VarcharColumn("FBASEDATAID");
                break;
            default:
                throw new RuntimeException("MulBasedataField type is error");
        }
        column.registerTypeFilter(adapter);
        return column;
    }

    /*
     * 生成附件表的动态字段
     */
    private static WideTableColumn getAttColumns() {
        EntityTypeSelectorAdapter adapter = new EntityTypeSelectorAdapter();
        // Registers a fully qualified class name directly instead of looking it up through
        // getElementClass.
        adapter.registerWhiteType("kd.bos.metadata.entity.commonfield.AttachmentField");
        WideTableColumn column = new IntegerColumn("FBASEDATAID");
        column.registerTypeFilter(adapter);
        return column;
    }
}
