/*
 * Exercises rebuilding and deleting runtime metadata. Forms are saved through SampleBill, their
 * runtime records are removed with MetadataDao.delRuntimeMeta, and a rebuild must bring them back;
 * column checks the results with plain SQL on the meta route. A further test gives an app group
 * empty copies of the entity-info tables and checks that a plugin bound to that group deletes from
 * the group's copy only.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.FormMetadata;

class FormmetaDaoPluginTest {

    private static List<String> column(String sql, Object... params) {
        // Returns the first column of every row, in the order the query gives them.
        return DB.query(DBRoute.meta, sql, params, rs -> {
            List<String> list = new java.util.ArrayList<>();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            return list;
        });
    }

    @Test
    void rebuildWritesRuntimeRecordsEntityInfoAndReferences() {
        // The referenced form is saved first, so the base-data field added below points at stored
        // metadata.
        assertEquals(Boolean.TRUE, SampleBill.save("rbdbill00001", "rbd_base").get("success"));
        FormMetadata form = SampleBill.form("rbdbill00002", "rbd_bill");
        BasedataField ref = new BasedataField();
        ref.setId("rbdfield0001");
        ref.setKey("rbd_ref");
        ref.setName(new LocaleString("Reference"));
        ref.setFieldName("fk_rbd_ref");
        ref.setBaseEntityId("rbdbill00001");
        ref.setParentId("rbdbill00002");
        form.getEntityMetadata().getItems().add(ref);
        assertEquals(Boolean.TRUE, SampleBill.save(form).get("success"));

        MetadataDao.delRuntimeMeta(new String[] {"rbdbill00002"});
        // Zero rows here make sure the rows checked below come from the rebuild and not from the
        // save.
        assertEquals(0, SampleBill.count("t_meta_form where FID = ?", "rbdbill00002"));
        MetadataDao.rebuildRuntimeMetaById("rbdbill00002");

        assertEquals(List.of("1", "2", "3", "10"), column("select FTYPE from t_meta_form where FID = ? order by FTYPE", "rbdbill00002"));
        assertTrue(column("select FTYPE from t_meta_entity where FID = ?", "rbdbill00002").contains("6"));
        // Dropping the local entry forces the type to be read again, so its alias and version come
        // from the rebuilt records.
        EntityMetadataCache.removeDataEntityTypeLocalCache("rbd_bill");
        MainEntityType type = EntityMetadataCache.getDataEntityType("rbd_bill");
        assertEquals("tk_rbd_bill", type.getAlias());
        assertTrue(type.getVersion().startsWith(BOSRuntime.getVersion() + "."), type.getVersion());
        assertEquals(List.of("rbd_base"), column("select FREFOBJECTTYPEID from T_META_OBJECTTYPEREF where FOBJECTTYPEID = ?", "rbd_bill"));
        assertEquals(List.of("tk_rbd_bill"), column("select FTABLENAME from T_META_MAINENTITYINFO where FID = ? and FDENTITYID = ?", "rbd_bill", "rbdbill00002"));
        // Two entity-info rows are expected: one for the bill's table and one for its entry table,
        // tk_rbd_bill_e.
        assertEquals(List.of("1", "2"), column("select FSEQ from t_meta_entityinfo where FID = ? order by FSEQ", "rbd_bill"));
        assertEquals(List.of("tk_rbd_bill", "tk_rbd_bill_e"),
                column("select FTABLENAME from t_meta_entityinfo where FID = ? order by FTABLENAME", "rbd_bill"));
    }

    @Test
    void rebuildOnVersionDifferenceOnly() {
        assertEquals(Boolean.TRUE, SampleBill.save("rbvbill00001", "rbv_bill").get("success"));
        String current = MetadataDao.buildRuntimeVersion("rbvbill00001");
        // The result is a status code. It is 2 for an empty id and 3 when the form's runtime
        // version matches, whether given or computed. It is 1 after the runtime rows were removed,
        // and the rows then exist again.
        assertEquals(2, MetadataDao.rebuildMetaOfDiffVerById(""));
        assertEquals(3, MetadataDao.rebuildMetaOfDiffVerById("rbvbill00001", current));
        assertEquals(3, MetadataDao.rebuildMetaOfDiffVerById("rbvbill00001"));
        MetadataDao.delRuntimeMeta(new String[] {"rbvbill00001"});
        assertEquals(1, MetadataDao.rebuildMetaOfDiffVerById("rbvbill00001", BOSRuntime.getVersion() + ".1.2020-01-01 00:00:00:000"));
        assertTrue(SampleBill.count("t_meta_form where FID = ?", "rbvbill00001") > 0);
    }

    @Test
    void grayDeleteRemovesTheGroupsEntityInfoRow() {
        assertEquals(Boolean.TRUE, SampleBill.save("fdgbill00001", "fdg_bill").get("success"));
        for (String table : new String[] {"T_META_MAINENTITYINFO", "T_META_MAINENTITYINFO_L", "T_META_ENTITYINFO"}) {
            // WHERE 1 = 0 copies each table's columns without its rows, giving the fdg group its
            // own empty tables.
            DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS " + table + "_FDG AS SELECT * FROM " + table + " WHERE 1 = 0");
        }
        DB.execute(DBRoute.meta, "insert into T_META_MAINENTITYINFO_FDG select * from T_META_MAINENTITYINFO where FID = 'fdg_bill'");
        FormmetaDaoPlugin plugin = new FormmetaDaoPlugin();
        plugin.setAppGroup("fdg");
        plugin.delete("fdgbill00001");
        assertEquals(0, SampleBill.count("T_META_MAINENTITYINFO_FDG where FID = 'fdg_bill'"));
        // Deleting with the group set removes the row from the group's copy only; the default
        // table keeps its row.
        assertEquals(1, SampleBill.count("T_META_MAINENTITYINFO where FID = 'fdg_bill'"));
    }
}
