/*
 * Exercises MetadataDao.delFormMetadata on the meta database, with forms seeded through
 * SampleBill. Successful deletes are checked table by table, and refusals are checked through
 * refused. The first test removes a referencing bill before its base. The second walks one bill
 * through each guard in turn: derived form, bound layout, app permission and sharding. Between
 * calls it changes rows, a system property and the sharding switch, so each refusal exposes the
 * next guard and the order of steps matters.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.devportal.api.DevService;
import kd.bos.devportal.api.IDevService;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;
import kd.bos.xdb.mservice.ShardingMetadataService;

class MetadataDaoDeleteTest {

    /**
     * A refusal must return success FALSE and a message containing text. It must also leave
     * exactly one T_META_FORMDESIGN row for id, so a refused delete removes nothing. The whole
     * result map is the assertion message, to show what came back.
     */
    private static void refused(String id, String text) {
        Map<String, Object> result = MetadataDao.delFormMetadata(id);
        assertEquals(Boolean.FALSE, result.get("success"), String.valueOf(result));
        assertTrue(String.valueOf(result.get("message")).contains(text), String.valueOf(result));
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN where FID = ?", id));
    }

    @Test
    void deleteRemovesTheFormsDesignRuntimeAndReferenceRows() {
        assertEquals(Boolean.TRUE, SampleBill.save("mdlbase00001", "mdl_base").get("success"));
        // The bill refers to the base, which writes one object-type reference row under mdl_bill.
        // That row is why deleting the base is refused with a message naming mdl_bill.
        assertEquals(Boolean.TRUE, SampleBill.save(MetaRebuilderTest.referencing("mdlbill00001", "mdl_bill", "mdlbase00001")).get("success"));
        assertEquals(1, SampleBill.count("T_META_OBJECTTYPEREF where FOBJECTTYPEID = 'mdl_bill'"));
        refused("mdlbase00001", "mdl_bill");

        Map<String, Object> result = MetadataDao.delFormMetadata("mdlbill00001");
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        // Every design, design-locale and runtime table must hold no row for the deleted id.
        for (String table : new String[] {"T_META_FORMDESIGN", "T_META_FORMDESIGN_L", "T_META_ENTITYDESIGN", "T_META_ENTITYDESIGN_L", "t_meta_form", "t_meta_entity"}) {
            assertEquals(0, SampleBill.count(table + " where FID = 'mdlbill00001'"), table);
        }
        assertEquals(0, SampleBill.count("T_META_OBJECTTYPEREF where FOBJECTTYPEID = 'mdl_bill'"));
        assertEquals(0, SampleBill.count("T_META_MAINENTITYINFO where FID = 'mdl_bill'"));
        // The entityinfo rows are kept but flagged FISDELETED '1'; two such rows are expected for
        // mdl_bill.
        assertEquals(2, SampleBill.count("t_meta_entityinfo where FID = 'mdl_bill' and FISDELETED = '1'"));
        // Once the form is gone, a number lookup answers null.
        assertNull(MetadataDao.getIdByNumber("mdl_bill", MetaCategory.Form));
        // nothing refers to the base any more
        assertEquals(Boolean.TRUE, MetadataDao.delFormMetadata("mdlbase00001").get("success"));
    }

    @Test
    void guardsRefuseInheritedLayoutUsedUnpermittedAndShardedForms() {
        assertEquals(Boolean.TRUE, SampleBill.save("mdgbase00001", "mdg_base").get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(MetaRebuilderTest.derive("mdgbase00001", "mdgext000001", "mdg_ext", true)).get("success"));
        // The base now has a form derived from it, so its delete is refused; the expected text is
        // matched as a fragment only.
        refused("mdgbase00001", "扩展或继承");

        assertEquals(Boolean.TRUE, SampleBill.save("mdgbill00001", "mdg_bill").get("success"));
        FormMetadata layout = SampleBill.form("mdglay000001", "mdg_lay");
        layout.setEntityId("mdgbill00001");
        // A layout whose entity id is the bill blocks its deletion with the same message fragment
        // as a derived form.
        assertEquals(Boolean.TRUE, new MetadataWriter(SampleBill.MODEL).save(layout).get("success"));
        refused("mdgbill00001", "扩展或继承");
        // print layouts do not hold the entity
        DB.execute(DBRoute.meta, "update T_META_FORMDESIGN set FMODELTYPE = 'PrintModel' where FID = 'mdglay000001'");

        // Giving the bill an app and turning the permission property on makes the delete depend on
        // the current user's rights to that app, which are not yet granted.
        DB.execute(DBRoute.meta, "update T_META_FORMDESIGN set FBIZAPPID = 'mdgapp000001' where FID = 'mdgbill00001'");
        // The property is set before the try, so the finally block clears it even if an assertion
        // fails.
        System.setProperty("1_bos.meta.permission.enable", "true");
        try {
            refused("mdgbill00001", "没有开发平台上该应用的权限");
            ((DevService) ServiceFactory.getService(IDevService.class)).grantApp(1L, "mdgapp000001");
            ShardingMetadataService.getInstance().setXDBEnable("mdg_bill", true);
            refused("mdgbill00001", "表单mdg_bill存在分表配置");
            // With sharding switched off again, no guard is left and the delete succeeds.
            ShardingMetadataService.getInstance().setXDBEnable("mdg_bill", false);
            assertEquals(Boolean.TRUE, MetadataDao.delFormMetadata("mdgbill00001").get("success"));
        } finally {
            // Both the property and the sharding flag are reset here, so later tests do not
            // inherit them.
            System.clearProperty("1_bos.meta.permission.enable");
            ShardingMetadataService.getInstance().setXDBEnable("mdg_bill", false);
        }
        assertEquals(0, SampleBill.count("T_META_FORMDESIGN where FID = 'mdgbill00001'"));
    }
}
