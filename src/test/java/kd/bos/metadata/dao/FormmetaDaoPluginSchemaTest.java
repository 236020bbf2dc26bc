/*
 * Checks that saving entity metadata creates its database tables and later alters them. Each test
 * builds an EntityMetadata with BuildFixture.add and saves it through save, which fails the test
 * unless the result says success. It then reads the schema back with columns, from
 * information_schema, and with indexes, from the KSQL_INDEXES catalog. The metadata gives table
 * names in lower case, but the helpers are always called with upper-case names, matching the
 * upper-cased names the assertions expect.
 */
package kd.bos.metadata.dao;

import static kd.bos.metadata.BuildFixture.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.BuildFixture;
import kd.bos.metadata.entity.*;
import kd.bos.metadata.entity.commonfield.*;

class FormmetaDaoPluginSchemaTest {

    /** Name to value of the first two columns of a catalog query with one parameter. */
    private static Map<String, String> query(String sql, String param) {
        // Keys are upper-cased and kept in a TreeMap, so a repeated first-column value keeps the
        // second column of its last row. An empty result gives an empty map.
        return DB.query(DBRoute.meta, sql, new Object[] {param}, rs -> {
            Map<String, String> map = new TreeMap<>();
            while (rs.next()) {
                map.put(rs.getString(1).toUpperCase(), rs.getString(2));
            }
            return map;
        });
    }

    /** Column name to SQL type with length, or precision and scale. */
    private static Map<String, String> columns(String table) {
        // For character types the length part gives, say, CHARACTER VARYING(50). For numeric types
        // the length is null, which makes that whole concatenation null, so coalesce falls back to
        // precision and scale, as in NUMERIC(23,10).
        return query("select column_name, data_type || coalesce('(' || character_maximum_length || ')', '(' || numeric_precision"
                + " || ',' || numeric_scale || ')') from information_schema.columns where table_name = ?", table);
    }

    private static Set<String> indexes(String table) {
        return query("select KSQL_INDNAME, KSQL_TABNAME from KSQL_INDEXES where KSQL_TABNAME = ?", table).keySet();
    }

    private static void save(EntityMetadata m) {
        Map<String, Object> result = BuildFixture.save(m);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
    }

    @Test
    void savedBillGetsItsTablesAndLaterFieldsAreAddedAsColumns() {
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        add(m, new BillEntity(), "j13bill00001", "j13_bill", null).setTableName("tk_j13_bill");
        add(m, new TextField(), "j13f1", "text", "j13bill00001");
        add(m, new CheckBoxField(), "j13f2", "flag", "j13bill00001");
        add(m, new DecimalField(), "j13f3", "qty", "j13bill00001");
        add(m, new EntryEntity(), "j13e1", "entry", "j13bill00001").setTableName("tk_j13_entry");
        add(m, new TextField(), "j13f4", "note", "j13e1");
        save(m);

        // Map equality means the bill table holds exactly its id column and one column per field,
        // named F plus the upper-cased field key. Text becomes a 50-character varying column, the
        // check box a single character and the decimal NUMERIC(23,10).
        assertEquals(Map.of("FID", "BIGINT(64,0)", "FTEXT", "CHARACTER VARYING(50)", "FFLAG", "CHARACTER(1)",
                "FQTY", "NUMERIC(23,10)"), columns("TK_J13_BILL"));
        // Besides its field, the entry table gets its own id, the parent id and a sequence column,
        // and the parent id is indexed.
        assertEquals(Set.of("FENTRYID", "FID", "FSEQ", "FNOTE"), columns("TK_J13_ENTRY").keySet());
        assertTrue(indexes("TK_J13_ENTRY").contains("IDX_TK_J13_ENTRY_FID"));

        // Fields are added to the same metadata object and saved again, so the second save has to
        // alter both existing tables.
        add(m, new DecimalField(), "j13f5", "price", "j13bill00001");
        add(m, new TextField(), "j13f6", "memo", "j13e1");
        save(m);

        assertEquals("NUMERIC(23,10)", columns("TK_J13_BILL").get("FPRICE"));
        assertEquals("CHARACTER VARYING(50)", columns("TK_J13_ENTRY").get("FMEMO"));
    }

    @Test
    void linkSetGivesTrackerSnapshotAndLinkEntryTables() {
        // The snapshot entity is saved only when no entity has that number yet. Its fields carry
        // the column names FTBILLID, FTID and FSID that the tracker and snapshot tables checked
        // below must have.
        if (MetadataDao.getIdByNumber("botp_snapshot", MetaCategory.Entity) == null) {
            EntityMetadata snapshot = BuildFixture.entity("BillFormModel");
            add(snapshot, new BillEntity(), "j13snap0001", "botp_snapshot", null).setTableName("t_botp_snapshot");
            add(snapshot, new BigIntField(), "j13s1", "tbillid", "j13snap0001").setFieldName("FTBillId");
            add(snapshot, new BigIntField(), "j13s2", "tid", "j13snap0001").setFieldName("FTId");
            add(snapshot, new EntryEntity(), "j13s3", "wbsnapentity", "j13snap0001").setTableName("t_botp_wbsnap");
            add(snapshot, new BigIntField(), "j13s4", "sid", "j13s3").setFieldName("FSId");
            save(snapshot);
        }
        EntityMetadata m = BuildFixture.entity("BillFormModel");
        BillEntity root = add(m, new BillEntity(), "j13link0001", "j13_link", null);
        root.setTableName("tk_j13_link");
        add(m, new EntryEntity(), "j13le1", "entry", "j13link0001").setTableName("tk_j13_link_e");
        add(m, new DecimalField(), "j13lf1", "qty", "j13le1");
        // The link set names the tracker and snapshot tables. Its one item asks for a link table
        // under the entry j13le1, with j13lf1 as the control field.
        LinkSet links = new LinkSet();
        links.setTrackerTable("tk_j13_tc");
        links.setWbSnapTable("tk_j13_wb");
        LinkSetItem item = new LinkSetItem();
        item.setParentEntityId("j13le1");
        item.setLinkEntityKey("entry_lk");
        item.setTableName("tk_j13_link_lk");
        item.setCtrlFldIds("j13lf1");
        links.getItems().add(item);
        root.setLinkSet(links);
        save(m);

        assertTrue(columns("TK_J13_TC").keySet().containsAll(List.of("FID", "FTBILLID", "FTID")));
        assertTrue(indexes("TK_J13_TC").containsAll(List.of("IDX_TK_J13_TC_TBILL", "IDX_TK_J13_TC_TID")));
        assertTrue(columns("TK_J13_WB").containsKey("FSID"));
        // The link table only has to have more than two columns; the message prints them when it
        // does not.
        assertTrue(columns("TK_J13_LINK_LK").size() > 2, String.valueOf(columns("TK_J13_LINK_LK")));
    }

    @Test
    void basedataOfAControlledTemplateGetsItsControlTables() {
        String template = BuildFixture.basedata("6138b0d200000eac", "bd_ctrltpl");
        EntityMetadata m = BuildFixture.entity("BaseFormModel");
        add(m, new BaseEntity(), "j13bd0000001", "j13_bd", null).setTableName("tk_j13_bd");
        add(m, new TextField(), "j13bdf1", "number", "j13bd0000001");
        m.setParentId(template);
        m.setInheritPath(template);
        save(m);

        // Set equality requires exactly these five tables. The underscores in the LIKE pattern
        // match any single character, so every table whose name fits the pattern counts.
        assertEquals(Set.of("TK_J13_BD", "TK_J13_BDUSEREG", "TK_J13_BDEXC", "TK_J13_BD_U", "TK_J13_BD_BIT"),
                query("select KSQL_TABNAME, 1 from KSQL_USERTABLES where KSQL_TABNAME like ?", "TK_J13_BD%").keySet());
        assertTrue(indexes("TK_J13_BDEXC").contains("IDX_TK_J13_BDEXC_UO"));
        // the base data table is made after the control tables, so its control columns come with the next save
        save(m);
        assertTrue(columns("TK_J13_BD").keySet().containsAll(List.of("FCREATEORGID", "FBITINDEX", "FSOURCEDATAID")));
    }
}
