/*
 * Saves AppMetadata through AppWriter and checks the runtime rows, spell entries and lookups it
 * produces. Small helpers build apps and menus and run a saved query for one value; save asserts
 * the writer reported success. The tests cover a plain app, an extension whose runtime goes to its
 * master, rules for spellings, help menu, renaming and visibility, menu form names in other
 * languages, failing rebuilds, and the template's diff, merge and JSON round trip.
 */
package kd.bos.metadata.devportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.KDException;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.AppRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.SampleBill;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.lang.Bills;

class AppWriterTest {
    @BeforeAll
    static void boot() {
        MetadataHost.boot();
    }


    /**
     * Builds a visible menu; a null zhName leaves the menu without a name.
     */
    static AppMenuElement menu(String id, String zhName, int seq, String parentId, String formId) {
        AppMenuElement m = new AppMenuElement();
        m.setId(id);
        m.setName(zhName == null ? null : new LocaleString(zhName));
        m.setSeq((short) seq);
        m.setVisible("1");
        m.setParentId(parentId);
        m.setFormId(formId);
        return m;
    }

    /**
     * Builds a visible app with seq 1 and deploy status "2".
     */
    static AppMetadata app(String id, String number, LocaleString name) {
        AppMetadata app = new AppMetadata();
        app.setId(id);
        app.getAppElement().setNumber(number);
        app.setName(name);
        app.getAppElement().setSeq((short) 1);
        app.getAppElement().setVisible("1");
        app.getAppElement().setDeployStatus("2");
        return app;
    }

    /**
     * Returns the first column of the first row as a string, or null when no row matches.
     */
    static String one(String sql, Object... params) {
        return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Fails with the whole result map as the message when the writer does not report success.
     */
    static void save(AppMetadata app) {
        Map<String, Object> result = new AppWriter().save(app);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
    }

    @Test
    void saveBuildsRuntimeRowsAndLookups() {
        SampleBill.save("apwform00001", "apw_form");
        String id = "APWAPP000000001";
        AppMetadata app = app(id, "apwapp", new LocaleString("销售"));
        app.getAppElement().setMainFormID("apwform00001");
        app.getAppMenus().add(menu("APWM1", "订单", 2, null, "apwform00001"));
        // APWM2 has seq 1 and parent APWM1, while APWM1 has seq 2 and no parent.
        app.getAppMenus().add(menu("APWM2", "报表", 1, "APWM1", null));
        save(app);

        assertEquals("apwapp", one("select FNUMBER from T_META_BIZAPP where FID=?", id));
        // The home number on the runtime row is the main form's number, not its id.
        assertEquals("apw_form", one("select FHOMENUM from T_META_APPRUNTIME where FID=? and FAPPID='apwapp'", id));
        assertEquals("销售", one("select FNAME from T_META_APPRUNTIME_L where FAPPID='apwapp' and FLOCALEID='zh_CN'"));
        assertEquals("apw_form", one("select FFORMID from T_META_MENURUNTIME where FID='APWM1'"));
        // A menu without a parent gets the app id as its runtime parent.
        assertEquals(id, one("select FPARENTID from T_META_MENURUNTIME where FID='APWM1'"));
        assertEquals("APWM1", one("select FPARENTID from T_META_MENURUNTIME where FID='APWM2'"));
        assertEquals("Demo bill", one("select FFORMNAME from T_META_MENURUNTIME_L where FID='APWM1'"));
        // Three spell entries: one for the app and one per menu.
        assertEquals(3, SampleBill.count("T_META_DATASPELLDICT where FOBJID in (?,?,?)", id, "APWM1", "APWM2"));
        // For the name 销售 the dictionary stores the full spelling and the first letters.
        assertEquals("xiaoshou,xs", one("select FFULLSPELL || ',' || FFIRSTSPELL from T_META_DATASPELLDICT where FOBJID=?", id));

        assertEquals(id, AppReader.getAppIdByNumber("apwapp"));
        assertEquals("apwapp", AppReader.getAppNumberById(id));
        AppMetadata read = AppReader.loadMeta("apwapp", false);
        // The reader returns APWM2 before APWM1, matching their seq values 1 and 2.
        assertEquals(List.of("APWM2", "APWM1"), read.getAppMenus().stream().map(AppMenuElement::getId).collect(Collectors.toList()));
        assertEquals("销售", read.getName().get("zh_CN"));
        assertEquals("apwapp", AppReader.getMasterAppInfo(id).getNumber());
        assertEquals("apwapp", new AppRebuilder(null).getMasterAppInfo(id).getNumber());

        // After the runtime menu rows are deleted, rebuilding by id writes both menus again.
        DB.execute(DBRoute.meta, "delete from T_META_MENURUNTIME where FAPPID='apwapp'", null);
        MetadataDao.rebuildRuntimeAppMetaById(id);
        assertEquals(2, SampleBill.count("T_META_MENURUNTIME where FAPPID='apwapp'"));
    }

    @Test
    void extensionAppRuntimeGoesToItsMaster() {
        String baseId = "APXBASE0000001";
        String extId = "APXEXT00000001";
        AppMetadata base = app(baseId, "apxbase", new LocaleString("基础"));
        base.getAppMenus().add(menu("APXB1", "一", 1, null, null));
        save(base);
        // The extension starts as a copy of the saved base and gets its own id, number and links
        // to the base as parent, inherit path and master.
        AppMetadata ext = AppReader.loadMeta(baseId, false);
        ext.setId(extId);
        ext.setNumber("apxext");
        ext.getAppElement().setNumber("apxext");
        ext.setParentId(baseId);
        ext.setInheritPath(baseId);
        ext.setMasterId(baseId);
        ext.setDevType("2");
        ext.getAppMenus().add(menu("APXE1", "二", 2, "APXB1", null));
        save(ext);

        // The extension gets no runtime app row of its own; its added menu is written under the
        // master's number.
        assertEquals(0, SampleBill.count("T_META_APPRUNTIME where FID=?", extId));
        assertEquals("apxbase", one("select FAPPID from T_META_MENURUNTIME where FID='APXE1'"));
        assertEquals("apxbase", AppReader.getMasterAppInfo(extId).getNumber());
        // Rebuilding the master re-saves its extension (a sub app) and keeps the merged menus.
        MetadataDao.rebuildRuntimeAppMetaByNumber("apxbase");
        assertEquals("APXB1", one("select FPARENTID from T_META_MENURUNTIME where FID='APXE1' and FAPPID='apxbase'"));
        assertEquals(2, SampleBill.count("T_META_MENURUNTIME where FAPPID='apxbase'"));

        // The extension's FDATA holds a diff against the base, from which the parse util reads
        // menu operations and the parent id.
        String diff = one("select FDATA from T_META_BIZAPP where FID=?", extId);
        DifferenceOperationParseUtil util = new DifferenceOperationParseUtil();
        assertEquals(Map.of("APXE1", "addNew", "APXB1", "edit"), util.getDiffOperationsFromString(diff));
        assertEquals(baseId, util.getParentIdIfExtendApp(diff));
        // XML that is not an extension diff yields a single space as the parent id.
        assertEquals(" ", util.getParentIdIfExtendApp("<AppMetadata/>"));
        List<Map<String, Object>> plugins = util.getDiffPluginsFromString("<FormMetadata><Plugins><Plugin><Type>1</Type><FPK>k1</FPK>"
                + "<ClassName>a.B</ClassName></Plugin><Plugin action=\"remove\" oid=\"k0\"/></Plugins></FormMetadata>");
        // The plugin marked remove is left out; only k1 comes back, with its class name under
        // "name".
        assertEquals(1, plugins.size());
        assertEquals("k1", plugins.get(0).get("id"));
        assertEquals("a.B", plugins.get(0).get("name"));
        // Malformed XML makes the parser throw OrmException.
        assertThrows(kd.bos.dataentity.exception.OrmException.class, () -> util.getDiffPluginsFromString("<a>"));
    }

    @Test
    void runtimeRulesForSpellingsHelpMenuRenameAndVisibility() {
        String id = "APRAPP000000001";
        // The app name has only an en_US text, so the app gets no zh_CN spell entry.
        AppMetadata app = app(id, "aprapp", LocaleString.fromMap(Map.of("en_US", "Sales")));
        app.getAppMenus().add(menu("APRM1", "订单", 1, null, null));
        app.getAppMenus().add(menu("APRM2", "隐藏", 2, null, null));
        app.getAppMenus().get(1).setVisible("0");
        // The whitelist row with helper flag '1' makes the save add a runtime menu whose id ends
        // in #hpce and opens bas_appstarted.
        DB.execute(DBRoute.meta, "insert into T_DEVP_APPWHITELIST (FBIZAPPID, FISAPPHELPER) values (?, '1')", new Object[] {id});
        save(app);
        // The app has no zh_CN name, its menu has one: only the menu gets a spell entry.
        assertEquals("menu", one("select FTYPE from T_META_DATASPELLDICT where FOBJID='APRM1'"));
        assertEquals(0, SampleBill.count("T_META_DATASPELLDICT where FOBJID=?", id));
        // The menu saved with visible "0" gets no runtime row.
        assertEquals(0, SampleBill.count("T_META_MENURUNTIME where FID='APRM2'"));
        assertEquals("bas_appstarted", one("select FFORMID from T_META_MENURUNTIME where FAPPID='aprapp' and FID like '%#hpce'"));

        app.setNumber("aprapp2");
        app.getAppElement().setNumber("aprapp2");
        // Saving under the new number removes runtime rows under the old number and moves the app
        // row to aprapp2.
        save(app);
        assertEquals(0, SampleBill.count("T_META_MENURUNTIME where FAPPID='aprapp'"));
        assertEquals("aprapp2", one("select FAPPID from T_META_APPRUNTIME where FID=?", id));

        // With this property set, saving an invisible app removes its runtime rows; the finally
        // block clears the property so other tests are unaffected.
        System.setProperty("appmeta.runtimebuild.enable", "true");
        try {
            app.getAppElement().setVisible("0");
            save(app);
        } finally {
            System.clearProperty("appmeta.runtimebuild.enable");
        }
        assertNull(one("select FAPPID from T_META_APPRUNTIME where FID=?", id));
        assertEquals(0, SampleBill.count("T_META_MENURUNTIME where FAPPID='aprapp2'"));
    }

    @Test
    void menusGetTheFormNamesOfOtherLanguages() {
        Bills.languages("zh_CN", "en_US");
        try {
            AppMetadata app = app("APLAPP000000001", "aplapp", new LocaleString("多语"));
            for (int n = 1; n <= 2; n++) {
                // At runtime the en_US name of a bill comes from the term row of its root entity (by PkId).
                FormMetadata form = Bills.bill("APLFORM0000" + n, "apl_form" + n, "tk_apl" + n);
                form.getEntityMetadata().getRootEntity().setPkId("APLPK" + n);
                // The term row's JSON key is the root entity's PkId followed by .Name, and its
                // value is the en_US form name.
                Bills.sql("insert into T_META_ENTITYDESIGN_TERM (FPKID, FID, FLOCALEID, FDATA) values (?, ?, 'en_US', ?)",
                        "APLT" + n, form.getId(), "{\"APLPK" + n + ".Name\":\"Bill " + n + "\"}");
                Bills.save(form);
                app.getAppMenus().add(menu("APLM" + n, "菜单" + n, n, null, form.getId()));
                // The form number is set on the menu by hand alongside the form id.
                app.getAppMenus().get(n - 1).setFormNumber("apl_form" + n);
            }
            save(app);
            assertEquals("Bill 1", one("select FFORMNAME from T_META_MENURUNTIME_L where FID='APLM1' and FLOCALEID='en_US'"));
            assertEquals("Bill 2", one("select FFORMNAME from T_META_MENURUNTIME_L where FID='APLM2' and FLOCALEID='en_US'"));
        } finally {
            Bills.languages("zh_CN");
        }
    }

    @Test
    void rebuildOfAnUnknownAppFails() {
        KDException byNumber = assertThrows(KDException.class, () -> MetadataDao.rebuildRuntimeAppMetaByNumber("apnone"));
        // An unknown number fails with error code bos.metaNotFound; an unknown id fails with a
        // message naming that id.
        assertEquals("bos.metaNotFound", byNumber.getErrorCode().getCode());
        KDException byId = assertThrows(KDException.class, () -> MetadataDao.rebuildRuntimeAppMetaById("APNONE000000001"));
        assertTrue(byId.getMessage().contains("APNONE000000001"));
    }

    @Test
    void templateDiffMergeAndJson() {
        AppTemplate template = new AppTemplate();
        // The base app is never saved; it is held in memory and serialized through the template.
        AppMetadata base = template.CreateBlankAppMetadata();
        base.setId("APTBASE0000001");
        base.getAppElement().setNumber("aptbase");
        base.getAppMenus().add(menu("APT1", "一", 1, null, null));
        base.getAppMenus().add(menu("APT2", "二", 2, null, null));
        // A diff against null, read back without a base, gives a full copy of the app to edit.
        AppMetadata changed = template.getMetadata(template.buildDiffXml(base, null, false), null);
        changed.getAppMenus().removeIf(m -> "APT2".equals(m.getId()));
        changed.getMapMenus().get("APT1").setName(new LocaleString("改"));
        String diff = template.buildDiffXml(changed, base, false);
        // Removing APT2 and renaming APT1 show up as remove and edit operations in the diff
        // against the base.
        assertEquals(Map.of("APT1", "edit", "APT2", "remove"), new DifferenceOperationParseUtil().getDiffOperationsFromString(diff));

        // Applying the diff to a fresh copy of the base leaves only APT1, with its new name.
        AppMetadata merged = template.getMetadata(diff, template.getMetadata(template.buildDiffXml(base, null, false), null));
        assertEquals("[APT1]", merged.getMapMenus().keySet().toString());
        assertEquals("改", merged.getMapMenus().get("APT1").getName().get("zh_CN"));
        AppMetadata fromJson = (AppMetadata) template.deserializeFromJSONString(template.serializeToJSONString(merged, null), null);
        assertEquals("aptbase", fromJson.getNumber());
        assertEquals("改", fromJson.getAppMenus().get(0).getName().get("zh_CN"));
        // A blank JSON string deserializes to null.
        assertNull(template.deserializeFromJSONString(" ", null));
    }
}
