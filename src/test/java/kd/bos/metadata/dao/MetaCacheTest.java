/*
 * Tests the distributed metadata cache behind MetaCacheUtils. Look-ups through MetadataDao leave
 * entries keyed by form number or id under the types formid, formnumber and entitynumber, and the
 * cleaners must drop them again. MetaCacheClean does so at once, PreUpgradeMetaCacheClean only in
 * its own cleanCache, and MetaRebuilder picks between them by upgrade strategy. Entries written
 * while AppGroupUtils has a current group are read and cleaned apart from the default ones. App
 * caches and translated form texts follow the same put, read and clean pattern.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.upgrade.GrayUpgradeStrategy;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildAppRecord;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildDymRecord;

class MetaCacheTest {

    /**
     * The form id doubles as the entity id, as for the sample bills.
     */
    private static BuildFormDesignMeta design(String id, String number) {
        BuildFormDesignMeta meta = new BuildFormDesignMeta();
        meta.setId(id);
        meta.setNumber(number);
        meta.setEntityId(id);
        meta.setModelType(SampleBill.MODEL);
        return meta;
    }

    /** Number to id, id to form and entity number, as the look-ups cache them. */
    private static String cached(String id, String number) {
        // String concatenation turns a missing entry into the text null, so "null,null,null" means
        // all three entries are gone.
        return MetaCacheUtils.getDistributeCache(number, "formid", 0) + "," + MetaCacheUtils.getDistributeCache(id, "formnumber", 0)
                + "," + MetaCacheUtils.getDistributeCache(id, "entitynumber", 0);
    }

    private static void lookUp(String id, String number) {
        // The thread cache is cleared first so the look-ups cannot be answered from it. The
        // assertion then requires each look-up to have stored its distributed entry.
        ThreadCache.clear();
        MetadataDao.getIdByNumber(number, MetaCategory.Form);
        MetadataDao.getNumberById(id);
        MetadataDao.getEntityNumberById(id);
        assertEquals(id + "," + number + "," + number, cached(id, number));
    }

    @Test
    void cleanersDropTheFormsCacheEntriesAndStampAVersion() {
        assertEquals(Boolean.TRUE, SampleBill.save("mccbill00001", "mcc_bill").get("success"));
        lookUp("mccbill00001", "mcc_bill");
        MainEntityType type = EntityMetadataCache.getDataEntityType("mcc_bill");
        // This entry sits under the form's former number; the cleaner learns of it through
        // setOldKey and must drop it too.
        MetaCacheUtils.putDistributeCache("mcc_old", "formid", 0, "mccbill00001");
        BuildFormDesignMeta meta = design("mccbill00001", "mcc_bill");
        meta.setOldKey("mcc_old");
        // Besides the three entries and the old number, the cleaner writes a cache version key for
        // the number and makes EntityMetadataCache hand out a new type object.
        new MetaCacheClean().clearCache(List.of(meta));
        assertEquals("null,null,null", cached("mccbill00001", "mcc_bill"));
        assertNull(MetaCacheUtils.getDistributeCache("mcc_old", "formid", 0));
        assertNotNull(MetaCacheUtils.getDistributeCache("mcc_bill", CacheType.getCacheVersionKey("mcc_bill"), 0));
        assertNotSame(type, EntityMetadataCache.getDataEntityType("mcc_bill"));

        // the pre-upgrade cleaner does nothing until its deferred clean; the strategy picks the cleaner
        lookUp("mccbill00001", "mcc_bill");
        new MetaRebuilder(new PreUpgradeStrategy()).clearCacheByStrategy(List.of(meta));
        assertEquals("mccbill00001,mcc_bill,mcc_bill", cached("mccbill00001", "mcc_bill"));
        // The cast selects the strategy constructor, because MetaRebuilder also takes a single
        // group-name string and a bare null would be ambiguous. With no strategy, the entries go
        // at once.
        new MetaRebuilder((UpgradeStrategy) null).clearCacheByStrategy(List.of(meta));
        assertEquals("null,null,null", cached("mccbill00001", "mcc_bill"));

        // a group's cleaner drops the group's entries only
        lookUp("mccbill00001", "mcc_bill");
        AppGroupUtils.setCurrentAppGroup("mcg");
        try {
            // With the group set, these writes go to the group's entries and leave in place the
            // default ones that lookUp filled.
            MetaCacheUtils.putDistributeCache("mcc_bill", "formid", 0, "gray");
            MetaCacheUtils.putDistributeCache("mccbill00001", "formnumber", 0, "gray");
            new MetaRebuilder(new GrayUpgradeStrategy("mcg")).clearCacheByStrategy(List.of(meta));
            assertEquals("null,null,null", cached("mccbill00001", "mcc_bill"));
        } finally {
            AppGroupUtils.setCurrentAppGroup(null);
        }
        // Back in the default group, the default entries are still there.
        assertEquals("mccbill00001,mcc_bill,mcc_bill", cached("mccbill00001", "mcc_bill"));

        // This cleaner only knows the forms and apps in its record lists. cleanCache drops the
        // form's entries and the app-meta entry under mcc_app, and its report must count one form.
        PreUpgradeMetaCacheClean pre = new PreUpgradeMetaCacheClean(9L);
        pre.setPrepDymRecordList(List.of(new PreUpgradeRebuildDymRecord("mccbill00001", "mccbill00001", "mcc_bill", null, "tk_mcc_bill", SampleBill.MODEL, 9L)));
        pre.setPrepAppRecordList(new ArrayList<>(List.of(new PreUpgradeRebuildAppRecord("mccapp000001", null, "mcc_app2", "mcc_app", 9L))));
        MetaCacheUtils.putAppmetaDistributeCache("mcc_app", "k", 0, "v");
        pre.cleanCache();
        assertEquals("null,null,null", cached("mccbill00001", "mcc_bill"));
        assertNull(MetaCacheUtils.getAppmetaDistributeCache("mcc_app", "k", 0));
        assertTrue(pre.getBuilder().toString().contains("表单个数：1"), pre.getBuilder().toString());

        // entity-type entries sit apart from the other entries; a disabled cache neither reads nor keeps
        MetaCacheUtils.putDistributeCache("mcc_bill", "mcc_bill", 11, "{type}");
        // Entity-type entries are read by number in a batch, with one result per number and null
        // where nothing is stored.
        assertEquals(List.of("{type}"), MetaCacheUtils.getEntityDistributeCache(new String[] {"mcc_bill"}));
        MetaCacheUtils.removeDistributeCache("mcc_bill");
        assertEquals(Arrays.asList((String) null), MetaCacheUtils.getEntityDistributeCache(new String[] {"mcc_bill"}));
        // With the property set, writes are ignored and reads give null. The read after clearing
        // the property is still null, so nothing was stored while it was set.
        System.setProperty("meta.rediscache.disabled", "true");
        try {
            MetaCacheUtils.putDistributeCache("mcc_bill", "formid", 0, "x");
            assertNull(MetaCacheUtils.getDistributeCache("mcc_bill", "formid", 0));
        } finally {
            System.clearProperty("meta.rediscache.disabled");
        }
        assertNull(MetaCacheUtils.getDistributeCache("mcc_bill", "formid", 0));
    }

    @Test
    void renamingAFormDropsItsOldNumber() {
        assertEquals(Boolean.TRUE, SampleBill.save("mcrbill00001", "mcr_bill").get("success"));
        lookUp("mcrbill00001", "mcr_bill");
        // Saving the same id under a new number must drop the cached old number, even though
        // lookUp filled it.
        assertEquals(Boolean.TRUE, SampleBill.save("mcrbill00001", "mcr_new").get("success"));
        ThreadCache.clear();
        assertNull(MetadataDao.getIdByNumber("mcr_bill", MetaCategory.Form));
        assertEquals("mcrbill00001", MetadataDao.getIdByNumber("mcr_new", MetaCategory.Form));
    }

    @Test
    void appCachesAreClearedPerAppAndPerGroup() {
        // The app row ties the id to the number mca_app, under which the app-meta entry that
        // cleaning by id must drop is stored.
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE) values ('mcaapp000001', 'mca_app', '0')");
        // The boolean selects one of two entries per app, and both are kept side by side.
        MetadataDao.putAppCache("mcaapp000001", "<runtime/>", true);
        MetadataDao.putAppCache("mcaapp000001", "<design/>", false);
        MetadataDao.putAllPortalAppCache("[portal]");
        MetaCacheUtils.putAppmetaDistributeCache("mca_app", "k", 0, "v");
        assertEquals("<runtime/><design/>[portal]v", MetadataDao.getAppCacheById("mcaapp000001", true)
                + MetadataDao.getAppCacheById("mcaapp000001", false) + MetadataDao.getAllPortalAppCache()
                + MetaCacheUtils.getAppmetaDistributeCache("mca_app", "k", 0));
        MetadataDao.cleanAllPortalAppCache();
        assertNull(MetadataDao.getAllPortalAppCache());
        // Clearing the portal entry leaves the per-app entries alone.
        assertEquals("<runtime/>", MetadataDao.getAppCacheById("mcaapp000001", true));
        MetadataDao.cleanAppCache("mcaapp000001", null);
        assertNull(MetadataDao.getAppCacheById("mcaapp000001", true));
        assertNull(MetadataDao.getAppCacheById("mcaapp000001", false));
        assertNull(MetaCacheUtils.getAppmetaDistributeCache("mca_app", "k", 0));

        MetaCacheUtils.putAppmetaDistributeCache("mca_app", "k", 0, "v");
        MetadataDao.cleanAllAppMetadataCache();
        assertNull(MetaCacheUtils.getAppmetaDistributeCache("mca_app", "k", 0));

        // An empty copy of the app table with the group suffix, holding the same app, gives the
        // mca group its own app list.
        DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS T_META_BIZAPP_MCA AS SELECT * FROM T_META_BIZAPP WHERE 1 = 0");
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP_MCA (FID, FNUMBER, FTYPE) values ('mcaapp000001', 'mca_app', '0')");
        MetaCacheUtils.putAppmetaDistributeCache("mca_app", "k", 0, "default");
        AppGroupUtils.setCurrentAppGroup("mca");
        MetaCacheUtils.putAppmetaDistributeCache("mca_app", "k", 0, "gray");
        AppGroupUtils.setCurrentAppGroup(null);
        new MetaRebuilder("mca").cleanAllAppMetadataCache();
        // The group's rebuilder clears only the group's entry: the default value survives, while
        // the group itself reads nothing.
        assertEquals("default", MetaCacheUtils.getAppmetaDistributeCache("mca_app", "k", 0));
        AppGroupUtils.setCurrentAppGroup("mca");
        try {
            assertNull(MetaCacheUtils.getAppmetaDistributeCache("mca_app", "k", 0));
        } finally {
            AppGroupUtils.setCurrentAppGroup(null);
        }
    }

    /** Stores a form's English name as its JSON language row, the way bundle-mode saving keeps translations. */
    private static void storeEnglish(String id, String name) {
        // The old row is deleted first, so each call leaves one row per form and locale. The JSON
        // key joins the app number, the form id and name with dots.
        DB.execute(DBRoute.meta, "delete from T_META_FORMDESIGN_L where FID = ? and FLOCALEID = 'en_US_J'", new Object[] {id});
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FDATA) values (?, ?, 'en_US_J', ?)",
                new Object[] {id, id, "{\"mcl_app." + id + ".name\":\"" + name + "\"}"});
    }

    private static String english(String id) {
        // Reads the name from the mcl_app bundle in the US locale, through the resource provider.
        return MetadataResourceFactory.getResourceProvider().getString("mcl_app", id + ".name", Locale.US);
    }

    @Test
    void savingAFormDropsItsTranslatedTexts() {
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE) values ('mclapp000001', 'mcl_app', '0')");
        storeEnglish("mclbill00001", "Bill");
        storeEnglish("mclbill00002", "Other");
        assertEquals("Bill,Other", english("mclbill00001") + "," + english("mclbill00002"));
        // The rows change under the cached texts. Saving bill 1 must drop only its own texts, so
        // bill 2 still reads its first value.
        storeEnglish("mclbill00001", "Bill 2");
        storeEnglish("mclbill00002", "Other 2");
        FormMetadata form = SampleBill.form("mclbill00001", "mcl_bill");
        form.setBizappId("mclapp000001");
        form.getEntityMetadata().setBizappId("mclapp000001");
        assertEquals(Boolean.TRUE, SampleBill.save(form).get("success"));
        assertEquals("Bill 2,Other", english("mclbill00001") + "," + english("mclbill00002"));
        // The relation row links the second form to the app before its texts are cleared by form
        // id.
        DB.execute(DBRoute.meta, "insert into T_META_BIZUNITRELFORM (FID, FBIZAPPID, FFORMID) values ('mclrel000001', 'mclapp000001', 'mclbill00002')");
        MetadataDao.clearLangResourceCache("mclbill00002", null);
        assertEquals("Other 2", english("mclbill00002"));
    }
}
