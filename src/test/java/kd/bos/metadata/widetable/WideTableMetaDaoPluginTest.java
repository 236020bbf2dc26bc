/*
 * Checks how the wide-table bill plugin maps a bill's entities and fields onto wide tables. Each
 * test builds items into the meta field, saves them through the plugin the proxy creates for the
 * wide-table model, and inspects the table and column names written back onto the items along with
 * the build errors. One test creates the chosen tables from the template's DDL and writes through
 * the assigned columns. Others cover columns already taken, items that fit nowhere, multi-basedata
 * tables picked by the base entity's key type, and a full form save read back as a runtime type.
 */
package kd.bos.metadata.widetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.dao.SampleBill;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.WideTableBillEntity;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;

class WideTableMetaDaoPluginTest {
    static {
        // Runs once when the class loads, so the host is booted before any test.
        MetadataHost.boot();
    }

    /**
     * JUnit creates a new instance per test by default, so items added in one test never reach
     * another's metadata.
     */
    private final EntityMetadata meta = new EntityMetadata();

    /**
     * Sets id, key "k" + id and parent id, then appends the item; e.g. ("t", "w1") gives key "kt"
     * under w1. Returning T keeps the field's own setters at hand.
     */
    private <T extends EntityItem<?>> T add(T item, String id, String parentId) {
        item.setId(id);
        item.setKey("k" + id);
        item.setParentId(parentId);
        meta.getItems().add(item);
        return item;
    }

    /**
     * Fails early if the proxy hands back any other plugin type; the build errors are read for the
     * same array that was saved.
     */
    private List<ErrorInfo> save() {
        IMetadataDaoPlugIn plugin = MetadataServicePlugInProxy.create(DomainModelType.WIDETABLEBILLFORMMODEL);
        assertInstanceOf(WideTableMetaDaoPlugin.class, plugin);
        AbstractMetadata[] metas = {meta};
        plugin.save(metas);
        return plugin.getBuildErrors(metas);
    }

    /**
     * Dropping first lets a rerun start from an empty table.
     */
    private static void create(WideTableCollection tables, String name) {
        DB.execute(DBRoute.meta, "DROP TABLE IF EXISTS " + name);
        DB.execute(DBRoute.meta, tables.getTable(name).genCreateTableSql());
    }

    @Test
    void wideBillIsMappedOntoWideTablesWhoseDdlHoldsTheBoundColumns() {
        WideTableBillEntity root = add(new WideTableBillEntity(), "w1", null);
        TextField text = add(new TextField(), "t", "w1");
        DecimalField amount = add(new DecimalField(), "d", "w1");
        MuliLangTextField name = add(new MuliLangTextField(), "m", "w1");
        DateRangeField range = add(new DateRangeField(), "r", "w1");
        EntryEntity entry = add(new EntryEntity(), "e", "w1");
        IntegerField qty = add(new IntegerField(), "i", "e");
        // No errors, and neither item set a table name, so both names checked below were assigned
        // by the save.
        assertEquals(List.of(), save());
        assertEquals("T_SYS_WT_ROOT", root.getTableName());
        assertEquals("T_SYS_WT_E1_ENTRY", entry.getTableName());

        // The DDL comes from the template's configuration, so the table names assigned above must
        // exist there for getTable to find them.
        WideTableCollection tables = DefaultWideTableTemplate.createInstance().getConfiguration();
        String entrySql = tables.getTable("T_SYS_WT_E1_ENTRY").genCreateTableSql();
        // Lines are joined with \r\n and the entry table's only key column is FENTRYID.
        assertTrue(entrySql.startsWith("CREATE TABLE T_SYS_WT_E1_ENTRY (\r\nFENTRYID BIGINT"));
        assertTrue(entrySql.endsWith("CONSTRAINT PK_T_SYS_WT_E1_ENTRY PRIMARY KEY(FENTRYID)\r\n );"));
        // The multilingual field's column is written into T_SYS_WT_ROOT_l below, so that table is
        // created with the other two.
        for (String table : new String[] {"T_SYS_WT_ROOT", "T_SYS_WT_ROOT_l", "T_SYS_WT_E1_ENTRY"}) {
            create(tables, table);
        }
        // Inserting into each column the save assigned proves the DDL holds it; the date range has
        // a start and an end column, filled by the two parameters.
        DB.execute(DBRoute.meta, String.format("insert into T_SYS_WT_ROOT(FID,%s,%s,%s,%s) values(1,'abc',1.5,?,?)",
                text.getFieldName(), amount.getFieldName(), range.getStartDateFieldName(), range.getEndDateFieldName()),
                new Object[] {new java.util.Date(), new java.util.Date()});
        // The _l row shares FID 1 with the root row and carries a locale.
        DB.execute(DBRoute.meta, "insert into T_SYS_WT_ROOT_l(FPKID,FID,FLOCALEID," + name.getFieldName() + ") values('1',1,'zh_CN','n')");
        DB.execute(DBRoute.meta, "insert into T_SYS_WT_E1_ENTRY(FENTRYID,FID,FSEQ," + qty.getFieldName() + ") values(1,1,1,7)");
        // 0 would mean no row was found; 7 shows the integer field's column holds its value.
        assertEquals(7, (int) DB.query(DBRoute.meta, "select " + qty.getFieldName() + " from T_SYS_WT_E1_ENTRY", rs -> rs.next() ? rs.getInt(1) : 0));
    }

    @Test
    void boundColumnsStayTakenAndWhatFindsNoRoomIsReported() {
        WideTableBillEntity root = add(new WideTableBillEntity(), "w2", null);
        // The root table is fixed here instead of being chosen by the save.
        root.setTableName("T_SYS_WT_ROOT");
        // Both fields claim fk_10_nvarchar; the first expected error is on the root w2 and
        // mentions "(kb)", the key of field b.
        add(new TextField(), "a", "w2").setFieldName("fk_10_nvarchar");
        add(new TextField(), "b", "w2").setFieldName("fk_10_nvarchar");
        // With fk_10_nvarchar taken, c is expected to get the next column, fk_11_nvarchar.
        TextField c = add(new TextField(), "c", "w2");
        TextField tooLong = add(new TextField(), "long", "w2");
        // With a maximum length of 300 this field is expected to get no column and an error on
        // FieldName.
        tooLong.setMaxLength(300);
        // The radio field also gets no column, yet the expected error list holds nothing for it.
        RadioField radio = add(new RadioField(), "radio", "w2");
        // Of four entries only e4 is expected to get no table, so three entry tables must be
        // available under this root.
        for (int i = 1; i <= 4; i++) {
            add(new EntryEntity(), "e" + i, "w2");
        }
        List<ErrorInfo> errors = save();
        assertEquals("fk_11_nvarchar", c.getFieldName());
        assertNull(tooLong.getFieldName());
        assertNull(radio.getFieldName());
        assertNull(((EntryEntity) meta.getItemById("e4")).getTableName());
        assertEquals(List.of("w2:FieldName", "long:FieldName", "e4:TableName"),
                errors.stream().map(e -> e.getItemId() + ":" + e.getPropertyName()).collect(Collectors.toList()));
        assertTrue(errors.get(0).getError().contains("(kb)"));
    }

    @Test
    void multiBasedataTakesATableWhoseBasedataIdFitsTheKeyType() {
        // Two base entities are saved first, j38bdv with pkType 0 and j38bdl left as SampleBill
        // makes it.
        FormMetadata varcharKeyed = SampleBill.form("j38bdv", "j38_bdv");
        varcharKeyed.getEntityMetadata().getRootEntity().setPkType(0);
        SampleBill.save(varcharKeyed);
        SampleBill.save("j38bdl", "j38_bdl");
        add(new WideTableBillEntity(), "w3", null);
        MulBasedataField[] fields = new MulBasedataField[3];
        // Fields 0 and 2 name the same base entity, yet each is expected to get its own table (bd1
        // and bd3), with the pkType-0 field in bd2.
        String[] baseIds = {"j38bdl", "j38bdv", "j38bdl"};
        for (int i = 0; i < 3; i++) {
            fields[i] = add(new MulBasedataField(), "mb" + i, "w3");
            fields[i].setBaseEntityId(baseIds[i]);
        }
        assertEquals(List.of(), save());
        assertEquals("t_sys_wt_bd1_mulbd", fields[0].getTableName());
        assertEquals("t_sys_wt_bd2_mulbd", fields[1].getTableName());
        assertEquals("t_sys_wt_bd3_mulbd", fields[2].getTableName());
    }

    @Test
    void savedWideBillKeepsItsMappingInTheDesignAndTheRuntimeType() {
        String model = DomainModelType.WIDETABLEBILLFORMMODEL;
        String[] xml = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each XML gets the wide-table model and entity class, loses every TableName and
            // FieldName element (the \1 back-reference matches closing to opening tag) so the save
            // must assign them, and turns demofield003 from a text into an integer field.
            xml[i] = SampleBill.xml(i == 0 ? "form" : "entity", "j38wide", "j38_wide").replace("BillFormModel", model)
                    .replace("BillEntity>", "WideTableBillEntity>").replaceAll("<(TableName|FieldName)>[^<]*</\\1>", "")
                    .replace("<TextField><Id>demofield003", "<IntegerField><Id>demofield003").replace("</TextField></Items>", "</IntegerField></Items>");
        }
        FormMetadata form = (FormMetadata) new MetadataSerializer(model).deserializeFromXml(xml[0], null);
        EntityMetadata entity = (EntityMetadata) new MetadataSerializer(model).deserializeFromXml(xml[1], null);
        form.bindEntityMetadata(entity);
        // The writer reports through a map, and its "success" entry must be Boolean.TRUE.
        assertEquals(Boolean.TRUE, new MetadataWriter(model).save(form, entity).get("success"));

        // The runtime type read from the cache carries the mapping as aliases: root table, text
        // column, entry table.
        MainEntityType type = EntityMetadataCache.getDataEntityType("j38_wide");
        assertEquals("T_SYS_WT_ROOT", type.getAlias());
        assertEquals("fk_10_nvarchar", type.getProperty("demo_text").getAlias());
        // Only the fk_ prefix is checked for these columns, not their full names.
        assertTrue(type.getProperty("demo_qty").getAlias().startsWith("fk_"));
        assertEquals("T_SYS_WT_E1_ENTRY", type.getAllEntities().get("demo_entry").getAlias());
        assertTrue(type.getAllEntities().get("demo_entry").getProperty("demo_note").getAlias().startsWith("fk_"));
    }
}
