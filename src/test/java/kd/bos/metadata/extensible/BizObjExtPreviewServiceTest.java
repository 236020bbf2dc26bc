/*
 * Saves a bill and an extension of it, stores designer changes to that extension as diff XML in
 * the extension record tables, and runs BizObjExtPreviewService.buildTestRuntimeMeta to build
 * runtime metadata under the preview number. The rows helper counts the resulting t_meta_form
 * rows. The entity type read back from EntityMetadataCache shows which changes took effect. Later
 * steps change the record's status and then delete the record, checking that the rows are replaced
 * rather than added to.
 */
package kd.bos.metadata.extensible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.lang.Bills;

class BizObjExtPreviewServiceTest {

    /** Runtime form rows of the preview id (A + master id without its first letter) that meet the condition. */
    static int rows(String condition) {
        // The condition is appended after 'and', so callers pass a complete predicate; '1=1'
        // counts every preview row.
        return Integer.parseInt(Bills.one("select count(1) from t_meta_form where fid = 'AB25' and fnumber = 'kdt_xb25_qkzmt' and "
                + condition));
    }

    @Test
    void previewBuildsTheStoredExtensionChangesUnderASuffixedKey() {
        Bills.save(Bills.bill("XB25", "kdt_xb25", "tk_xb25", "fa:TextField:FA"));
        Bills.save(Bills.extension("XB25", "XE25", "isvx"));
        // the designer's unsaved extension: a new field fc, and fa renamed in zh_CN
        MetadataSerializer s = new MetadataSerializer("BillFormModel");
        FormMetadata preview = (FormMetadata) MetadataDao.readMeta("XE25", MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("XE25", MetaCategory.Entity);
        TextField fc = new TextField();
        fc.setId("XE25fc");
        fc.setKey("fc");
        fc.setParentId("XE25");
        fc.setFieldName("FC");
        entity.getItems().add(fc);
        FieldAp ap = new FieldAp();
        ap.setId("XE25ac");
        ap.setKey("fc");
        ap.setParentId("XE25");
        ap.setFieldId("XE25fc");
        preview.getItems().add(ap);
        // The form and entity diffs are taken against the base bill XB25, and the rename comes
        // after them, so the zh_CN name appears only in the locale diff, which is taken against
        // the stored extension.
        String formXml = s.buildDiffXml(preview, MetadataDao.readMeta("XB25", MetaCategory.Form), false);
        String entityXml = s.buildDiffXml(entity, MetadataDao.readMeta("XB25", MetaCategory.Entity), false);
        preview.getItemByKey("fa").getName().setItem("zh_CN", "预览名");
        String localeXml = s.buildDiffXml(preview, MetadataDao.readMeta("XE25", MetaCategory.Form), true);
        // Status '1' is one the service applies; the later update to '3' shows a status it skips.
        Bills.sql("insert into T_META_BIZOBJ_EXT (FID, FSTATUS, FFORMDATA_TAG, FENTITYDATA_TAG) values (?, '1', ?, ?)",
                "XE25", formXml, entityXml);
        Bills.sql("insert into T_META_BIZOBJ_EXT_L (FPKID, FID, FLOCALEID, FFORMDATA_TAG) values ('XE25L', 'XE25', 'zh_CN', ?)",
                localeXml);

        BizObjExtPreviewService.buildTestRuntimeMeta("XE25");

        // The thread-local test object cache is expected to be empty once the build returns.
        assertNull(BizObjExtPreviewService.testObjectCache.get());
        int all = rows("1=1");
        assertTrue(all > 0);
        assertEquals(1, rows("ftype = 3 and fdata like '%\"lightExt\":true%'"));
        assertEquals(1, rows("ftype = 1 and fdata like '%预览名%'"));
        MainEntityType type = EntityMetadataCache.getDataEntityType("kdt_xb25_qkzmt");
        assertEquals("FA", type.getProperty("fa").getAlias());
        // The new field fc has an empty alias, while fa keeps the alias FA from the base bill.
        assertEquals("", type.getProperty("fc").getAlias());

        // a record whose status is not 1 or 2 is not applied, and a rebuild replaces the rows
        Bills.sql("update T_META_BIZOBJ_EXT set FSTATUS = '3' where FID = 'XE25'");
        BizObjExtPreviewService.buildTestRuntimeMeta("XE25");
        // With status 3 the stored diffs are ignored, so fc is gone and the row count equals that
        // of the first build.
        assertNull(EntityMetadataCache.getDataEntityType("kdt_xb25_qkzmt").getProperty("fc"));
        assertEquals(0, rows("fdata like '%预览名%'"));
        assertEquals(all, rows("1=1"));

        // without a record the stored extension is previewed as it is
        Bills.sql("delete from T_META_BIZOBJ_EXT where FID = 'XE25'");
        // The preview rows are deleted as well, so the equal count after the rebuild shows they
        // are produced again from the stored extension alone.
        Bills.sql("delete from t_meta_form where fid = 'AB25'");
        BizObjExtPreviewService.buildTestRuntimeMeta("XE25");
        assertEquals(all, rows("1=1"));
    }
}
