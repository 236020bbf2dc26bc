/*
 * Tests the MetadataDao lookups by id, number, name and app. The data comes from rows written by
 * SampleBill.save and from direct inserts into the app, unit relation and design tables. The
 * second test covers gray app groups: it creates empty _GRY copies of the design tables and puts
 * one renamed row in the gray form table. With the current group set to "gry", lookups must still
 * find the bill in the default tables as well as the row that exists only in the gray table.
 * ThreadCache is cleared around the group switch so results cached under one group do not answer
 * for the other.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;

class MetadataDaoLookupTest {

    @Test
    void lookUpsByIdNumberNameAndApp() {
        assertEquals(Boolean.TRUE, SampleBill.save("lkpbill00001", "lkp_bill").get("success"));
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE, FBIZCLOUDID) values ('lkpapp000001', 'lkp_app', '0', 'lkpcloud')");
        DB.execute(DBRoute.meta, "insert into T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) values ('lkprel000001', 'lkpapp000001', 'lkpunit', 'lkpbill00001')");
        // A bare design row with FTYPE '2' and FMASTERID set to the bill stands in the table as an
        // extension of it. getMasterId maps it to the bill and returns the bill's own id
        // unchanged.
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN (FID, FNUMBER, FTYPE, FMASTERID) values ('lkpbillext01', 'lkp_bill_ext', '2', 'lkpbill00001')");

        assertEquals("lkpbill00001", MetadataDao.getIdByNumber("lkp_bill", MetaCategory.Form));
        assertEquals("lkpbill00001", MetadataDao.getIdByNumber("lkp_bill", MetaCategory.Entity));
        assertNull(MetadataDao.getIdByNumber("lkp_none", MetaCategory.Form));
        assertEquals("lkp_bill", MetadataDao.getNumberById("lkpbill00001"));
        assertEquals("lkp_bill", MetadataDao.getEntityNumberById("lkpbill00001"));
        assertEquals("lkpbill00001", MetadataDao.getMasterId("lkpbillext01"));
        assertEquals("lkpbill00001", MetadataDao.getMasterId("lkpbill00001"));

        // checkNumber answers whether the number is held by another form: true alone, false when
        // the caller's id is the holder, and true for a different id.
        assertTrue(MetadataDao.checkNumber("lkp_bill"));
        assertFalse(MetadataDao.checkNumber("lkp_bill", "lkpbill00001"));
        assertTrue(MetadataDao.checkNumber("lkp_bill", "lkpbill00002"));
        // An unused number is not taken.
        assertFalse(MetadataDao.checkNumber("lkp_none"));
        // The sample bill's name "Demo bill" was saved, so the name counts as taken.
        assertTrue(MetadataDao.checkName("Demo bill"));
        assertFalse(MetadataDao.checkName("lkp no such name"));

        assertEquals("lkp_app", MetadataDao.getAppInfo("lkpapp000001").getNumber());
        assertEquals("lkpcloud", MetadataDao.getAppInfo("lkpapp000001").getCloudId());
        assertEquals("lkpapp000001", MetadataDao.getAppIdByFormId("lkpbill00001"));
        assertEquals("lkpunit", MetadataDao.getUnitIdFromUnitrel("lkpbill00001"));
    }

    @Test
    void grayGroupFallsBackToTheDefaultTablesAndReadsItsOwnRows() {
        assertEquals(Boolean.TRUE, SampleBill.save("grybill00001", "gry_bill").get("success"));
        for (String table : new String[] {"T_META_FORMDESIGN", "T_META_ENTITYDESIGN", "T_META_FORMDESIGN_L", "T_META_ENTITYDESIGN_L"}) {
            // WHERE 1 = 0 copies the column layout but no rows, and IF NOT EXISTS lets the test
            // run again on the same database.
            DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS " + table + "_GRY AS SELECT * FROM " + table + " WHERE 1 = 0");
        }
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN_GRY select * from T_META_FORMDESIGN where FID = 'grybill00001'");
        // Changing FID and FNUMBER gives a row found only in the gray table.
        DB.execute(DBRoute.meta, "update T_META_FORMDESIGN_GRY set FID = 'grybill00002', FNUMBER = 'gry_bill2'");
        ThreadCache.clear();
        AppGroupUtils.setCurrentAppGroup("gry");
        try {
            // The gray entity table is empty, so the lookup must fall back to the default tables
            // to find grybill00001.
            assertEquals("grybill00001", MetadataDao.getIdByNumber("gry_bill", MetaCategory.Entity));
            assertEquals("gry_bill", MetadataDao.getNumberById("grybill00001"));
            assertTrue(MetadataDao.checkNumber("gry_bill"));
            // gry_bill2 exists only in the gray table, so finding it shows the gray rows are read
            // first or also.
            assertEquals("grybill00002", MetadataDao.getIdByNumber("gry_bill2", MetaCategory.Form));
            assertEquals("grybill00001", MetadataDao.loadDesignerMetadata("grybill00001").get("id"));
            MetadataReader gray = new MetadataReader();
            gray.setAppGroup("gry");
            // Only FID and FNUMBER were changed, so the second value still holds grybill00001 from
            // the copied row, while the first is the new number.
            List<Object> row = gray.readMetaValues("grybill00002", MetaCategory.Form);
            assertEquals("gry_bill2", row.get(0));
            assertEquals("grybill00001", row.get(1));
        } finally {
            // The group is reset and the cache cleared even on failure, so other tests run in the
            // default group.
            AppGroupUtils.setCurrentAppGroup(null);
            ThreadCache.clear();
        }
    }
}
