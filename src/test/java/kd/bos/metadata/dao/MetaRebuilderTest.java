/*
 * Checks runtime versions and the rebuild of dependent forms. Each check calls both the static
 * MetadataDao entry points and MetaRebuilder or MetaVersionManager instances, and requires them to
 * agree. A runtime version reads: platform version, dot, total, dot, tail; core strips the tail so
 * totals can be compared. derive makes inheriting or extending copies of a saved form, and
 * referencing adds a base-data field pointing at another form. The tests then look at which forms
 * a rebuild reaches and with which dev type.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.FormMetadata;

class MetaRebuilderTest {

    /** A copy of a saved form under a new id and key that inherits it (or extends it, as dev type "2"). */
    static FormMetadata derive(String baseId, String id, String key, boolean extension) {
        // Form and entity design metadata are read separately and bound together. The loop then
        // gives both the new id, with the base as parent and inheritance path.
        FormMetadata form = (FormMetadata) MetadataDao.readMeta(baseId, MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(baseId, MetaCategory.Entity);
        form.bindEntityMetadata(entity);
        for (AbstractMetadata meta : new AbstractMetadata[] {form, entity}) {
            meta.setId(id);
            meta.setParentId(baseId);
            meta.setInheritPath(baseId);
            if (extension) {
                meta.setDevType("2");
                meta.setMasterId(baseId);
            }
        }
        form.setEntityId(id);
        form.setKey(key);
        entity.setKey(key);
        return form;
    }

    /** A sample bill with a base-data field referring to the form baseId. */
    static FormMetadata referencing(String id, String key, String baseId) {
        FormMetadata form = SampleBill.form(id, key);
        BasedataField ref = new BasedataField();
        // The field id takes the first eight characters of the form id, so mrcref000001 gives
        // mrcref00rf01.
        ref.setId(id.substring(0, 8) + "rf01");
        ref.setKey(key + "_ref");
        ref.setName(new LocaleString("Reference"));
        ref.setFieldName("fk_" + key + "_ref");
        ref.setBaseEntityId(baseId);
        ref.setParentId(id);
        form.getEntityMetadata().getItems().add(ref);
        return form;
    }

    private static long designVersion(String id) {
        // The value -1 marks a form with no design row.
        return DB.query(DBRoute.meta, "select FVERSION from T_META_FORMDESIGN where FID = ?", new Object[] {id}, rs -> rs.next() ? rs.getLong(1) : -1L);
    }

    private static String core(String version) {
        // Cuts at the last dot, so p.12.2020-01-01 00:00:00:000 becomes p.12; the version needs at
        // least one dot.
        return version.substring(0, version.lastIndexOf('.'));
    }

    @Test
    void runtimeVersionSumsTheFormAndItsExtensions() {
        assertEquals(Boolean.TRUE, SampleBill.save("mvrbase00001", "mvr_base").get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(derive("mvrbase00001", "mvrext000001", "mvr_ext", true)).get("success"));
        String built = MetadataDao.buildRuntimeVersion("mvrbase00001");
        // The expected total is the two design versions added together, so 3 and 2 give the
        // platform version followed by .5.
        String sum = BOSRuntime.getVersion() + "." + (designVersion("mvrbase00001") + designVersion("mvrext000001"));
        assertEquals(sum, core(built));
        // An extension has no runtime version of its own.
        assertNull(MetadataDao.buildRuntimeVersion("mvrext000001"));
        MetaVersionManager manager = new MetaVersionManager();
        assertEquals(sum, core(manager.buildRuntimeVersion("mvrbase00001")));
        // the extension's save rebuilt its master: the stored version carries the same sum
        assertEquals(sum, core(MetadataDao.getRuntimeMetaVersion(List.of("mvr_base")).get("mvr_base")));
        assertEquals(sum, core(manager.getRuntimeMetaVersion(List.of("mvr_base")).get("mvr_base")));
        // A result of 3 again means the stored version matches, as in FormmetaDaoPluginTest.
        // Afterwards, no mvr form is listed as needing a rebuild.
        assertEquals(3, new MetaRebuilder().rebuildMetaOfDiffVerById("mvrbase00001", ""));
        assertTrue(new MetaRebuilder().getNeedRebuildMetas(false).stream().noneMatch(m -> m.getId().startsWith("mvr")));
        MetadataDao.delRuntimeMeta(new String[] {"mvrbase00001"});
        // Once its runtime rows are deleted, the base is listed with a null runtime version. The
        // rebuild then returns 1 and restores the same total.
        assertTrue(new MetaRebuilder().getNeedRebuildMetas(false).stream().anyMatch(m -> "mvrbase00001".equals(m.getId()) && m.getRuntimeVer() == null));
        assertEquals(1, new MetaRebuilder().rebuildMetaOfDiffVerById("mvrbase00001", ""));
        assertEquals(sum, core(MetadataDao.getRuntimeMetaVersion(List.of("mvr_base")).get("mvr_base")));
    }

    @Test
    void versionComparisonOrdersPlatformThenTotal() {
        String p = BOSRuntime.getVersion();
        MetaVersionManager manager = new MetaVersionManager();
        // Each row gives a, b and the expected result of compareRuntimeVersion(a, b), shown as a
        // <= b. A smaller total wins over a later tail, and equal totals fall back to the tail.
        // The remaining rows pin other platform prefixes and totals that are not numbers.
        String[][] cases = {
            {p + ".5.2024-01-01 00:00:00:000", p + ".12.2020-01-01 00:00:00:000", "true"},
            {p + ".12.2020-01-01 00:00:00:000", p + ".5.2024-01-01 00:00:00:000", "false"},
            {p + ".7.t1", p + ".7.t2", "true"},
            {"0.9.99.t", p + ".1.t", "true"},
            {p + ".1.t", "0.9.99.t", "false"},
            {p + ".7.t", p + ".x7.t", "false"},
            {p + ".a.t", p + ".b.t", "true"},
            {p + ".7.t", "7.t", "false"}};
        for (String[] c : cases) {
            assertEquals(Boolean.parseBoolean(c[2]), MetadataDao.compareRuntimeVersion(c[0], c[1]), c[0] + " <= " + c[1]);
            assertEquals(Boolean.parseBoolean(c[2]), manager.compareRuntimeVersion(c[0], c[1]), c[0] + " <= " + c[1]);
        }
        // A null first version or an empty second version yields false.
        assertFalse(MetadataDao.compareRuntimeVersion(null, p + ".1.t"));
        assertFalse(MetadataDao.compareRuntimeVersion(p + ".1.t", ""));
    }

    @Test
    void dependantsOfAFormAreRebuiltOrCleared() {
        assertEquals(Boolean.TRUE, SampleBill.save("mrcbase00001", "mrc_base").get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(derive("mrcbase00001", "mrcchild0001", "mrc_child", false)).get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(derive("mrcbase00001", "mrcext000001", "mrc_ext", true)).get("success"));
        FormMetadata layout = SampleBill.form("mrclay000001", "mrc_lay");
        // A layout is a separate form on the base's entity. In the closure it shows with dev type
        // 0, like the base, while the inheriting child shows 1.
        layout.setEntityId("mrcbase00001");
        assertEquals(Boolean.TRUE, new MetadataWriter(SampleBill.MODEL).save(layout).get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(referencing("mrcref000001", "mrc_ref", "mrcbase00001")).get("success"));

        // a reference to the base under its current number needs nothing
        assertEquals(Map.of("mrcbase00001", "0", "mrclay000001", "0", "mrcchild0001", "1"), closure("mrcbase00001"));
        // The extension's closure holds only its master; neither map contains the extension or the
        // referring form.
        assertEquals(Map.of("mrcbase00001", "0"), closure("mrcext000001"));
        // after the base is renamed, the referring form's runtime (holding the old number) must go
        FormMetadata base = (FormMetadata) MetadataDao.readMeta("mrcbase00001", MetaCategory.Form);
        base.bindEntityMetadata((EntityMetadata) MetadataDao.readMeta("mrcbase00001", MetaCategory.Entity));
        base.setKey("mrc_base2");
        base.getEntityMetadata().setKey("mrc_base2");
        assertEquals(Boolean.TRUE, SampleBill.save(base).get("success"));
        assertEquals("3", closure("mrcbase00001").get("mrcref000001"));
        // The inheriting child is listed with the base's table name, tk_mrc_base.
        assertEquals("tk_mrc_base", MetadataDao.getRebuildFormDesignMeta(List.of("mrcbase00001")).stream()
                .filter(m -> "mrcchild0001".equals(m.getId())).findFirst().get().getTableName());

        MetadataDao.delRuntimeMeta(new String[] {"mrcchild0001", "mrclay000001"});
        assertEquals(0, SampleBill.count("t_meta_form where FID in ('mrcchild0001', 'mrclay000001')"));
        assertTrue(SampleBill.count("t_meta_form where FID = 'mrcref000001'") > 0);
        // The call returns an empty map here. It rebuilds the child and the layout whose runtime
        // rows were just deleted, and removes the referring form's rows from both runtime tables.
        assertEquals(Map.of(), MetadataDao.clearSubAndRebuildRuntimeMeta(new ArrayList<>(List.of("mrcbase00001")), true));
        assertTrue(SampleBill.count("t_meta_form where FID = 'mrcchild0001' and FTYPE = '10'") > 0);
        assertTrue(SampleBill.count("t_meta_form where FID = 'mrclay000001' and FTYPE = '10'") > 0);
        assertEquals(0, SampleBill.count("t_meta_form where FID = 'mrcref000001'"));
        assertEquals(0, SampleBill.count("t_meta_entity where FID = 'mrcref000001'"));
    }

    private static Map<String, String> closure(String id) {
        // Maps the form id to the dev type of each form the rebuilder collects for id.
        Map<String, String> map = new TreeMap<>();
        for (BuildFormDesignMeta meta : new MetaRebuilder().getRebuildFormDesignMeta(List.of(id), false)) {
            map.put(meta.getId(), meta.getDevType());
        }
        return map;
    }

    @Test
    void aGroupsRebuilderReadsTheGroupsRuntimeVersions() {
        assertEquals(Boolean.TRUE, SampleBill.save("mgvbill00001", "mgv_bill").get("success"));
        // An empty group copy of the form table gets one row of type 10, whose data column holds a
        // version string.
        DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS T_META_FORM_MGV AS SELECT * FROM T_META_FORM WHERE 1 = 0");
        String grayVersion = BOSRuntime.getVersion() + ".5.2020-01-01 00:00:00:000";
        DB.execute(DBRoute.meta, "insert into T_META_FORM_MGV (FID, FNUMBER, FKEY, FTYPE, FDATA) values (?, ?, ?, '10', ?)",
                new Object[] {"mgvbill00001", "mgv_bill", "mgv_bill", grayVersion});
        // A rebuilder made for the group reads the copy even though no group is set on the thread.
        assertEquals(grayVersion, new MetaRebuilder("mgv", null).getRuntimeMetaVersion(List.of("mgv_bill")).get("mgv_bill"));
        AppGroupUtils.setCurrentAppGroup("mgv");
        try {
            assertEquals(grayVersion, MetadataDao.getRuntimeMetaVersion(List.of("mgv_bill")).get("mgv_bill"));
        } finally {
            AppGroupUtils.setCurrentAppGroup(null);
        }
        // Without a group, the default table answers, and its version differs.
        assertFalse(grayVersion.equals(MetadataDao.getRuntimeMetaVersion(List.of("mgv_bill")).get("mgv_bill")));
    }
}
