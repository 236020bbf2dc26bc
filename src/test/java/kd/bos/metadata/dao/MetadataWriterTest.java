/*
 * Tests MetadataWriter.save through SampleBill. A good save writes design rows, a zh_CN locale row
 * and runtime rows, and returns a modifyDate. A level-two build error, from a basedata field with
 * no base entity set, fails the save: design rows are kept but no runtime rows are written, and a
 * later rebuild throws. Plugin and layout saves record the script-to-page relation and the
 * layout's source object.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.Plugin;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.FormMetadata;

class MetadataWriterTest {

    @Test
    void saveWritesDesignRowsAndRebuildsRuntime() {
        Map<String, Object> result = SampleBill.save("wrtbill00001", "wrt_bill");
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        assertNotNull(result.get("modifyDate"));
        // The form row stores the key inside FDATA; the entity row holds a table name built from
        // the key.
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN where FID=? and FNUMBER=? and FDATA like '%<Key>wrt_bill</Key>%'", "wrtbill00001", "wrt_bill"));
        assertEquals(1, SampleBill.count("T_META_ENTITYDESIGN where FID=? and FDATA like '%tk_wrt_bill_e%'", "wrtbill00001"));
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN_L where FID=? and FLOCALEID='zh_CN'", "wrtbill00001"));
        // Runtime tables are only checked for some row, not for an exact count.
        assertTrue(SampleBill.count("t_meta_form where FID=?", "wrtbill00001") > 0);
        assertTrue(SampleBill.count("t_meta_entity where FID=?", "wrtbill00001") > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    void levelTwoBuildErrorFailsTheSaveBeforeRuntimeRows() {
        FormMetadata form = SampleBill.form("wrtbill00002", "wrt_bad");
        BasedataField field = new BasedataField();
        field.setId("wrtbadfld001");
        field.setKey("wrt_bad_ref");
        field.setName(new LocaleString("No base entity"));
        field.setParentId("wrtbill00002");
        form.getEntityMetadata().getItems().add(field);
        Map<String, Object> result = SampleBill.save(form);
        assertEquals(Boolean.FALSE, result.get("success"));
        List<ErrorInfo> errors = (List<ErrorInfo>) result.get("errors");
        // The errors entry holds ErrorInfo objects, and one must be level 2 and name the bad
        // field's id.
        assertTrue(errors.stream().anyMatch(e -> e.getLevel() == 2 && "wrtbadfld001".equals(e.getItemId())), String.valueOf(errors));
        // The design row is still written although the save fails, while neither runtime table
        // gets a row.
        assertEquals(1, SampleBill.count("T_META_ENTITYDESIGN where FID=?", "wrtbill00002"));
        assertEquals(0, SampleBill.count("t_meta_form where FID=?", "wrtbill00002"));
        assertEquals(0, SampleBill.count("t_meta_entity where FID=?", "wrtbill00002"));
        // Rebuilding from the stored design hits the same error as a KDBizException and still
        // writes no runtime row.
        assertThrows(KDBizException.class, () -> MetadataDao.rebuildRuntimeMetaById("wrtbill00002"));
        assertEquals(0, SampleBill.count("t_meta_form where FID=?", "wrtbill00002"));
    }

    @Test
    void pluginSaveRecordsScriptPagesAndTheLayoutSource() {
        FormMetadata form = SampleBill.form("wrtbill00003", "wrt_plug");
        Plugin script = new Plugin();
        // An enabled type-1 plugin with an fpk yields one script-page row with FENABLE '1'.
        script.setType(1);
        script.setFpk("wrtscript001");
        script.setEnabled(true);
        form.getRootAp().getPlugins().add(script);
        assertEquals(Boolean.TRUE, SampleBill.save(form).get("success"));
        assertEquals(1, SampleBill.count("T_META_SCRIPTRELPAGE where FPAGEID=? and FSCRIPTID=? and FENABLE='1'", "wrtbill00003", "wrtscript001"));

        FormMetadata layout = SampleBill.form("wrtlayout001", "wrt_layout");
        layout.setEntityId("wrtbill00003");
        // Setting a source object id yields a layout relation row and is read back on the layout.
        layout.setSrcBizObjId("wrtbill00003");
        // Only the form part is passed, saved as a layout of the bill's entity.
        Map<String, Object> result = new MetadataWriter(SampleBill.MODEL).save(layout);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        assertEquals(1, SampleBill.count("T_META_BIZOBJLAYOUTREL where FFORMID=? and FENTITYID=?", "wrtlayout001", "wrtbill00003"));
        assertEquals("wrtbill00003", ((FormMetadata) MetadataDao.readMeta("wrtlayout001", MetaCategory.Form)).getSrcBizObjId());
    }
}
