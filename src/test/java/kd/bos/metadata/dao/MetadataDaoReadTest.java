/*
 * Tests how MetadataDao reads stored design rows. A child is stored as a diff against its parent
 * and read back merged with it. A form without its own app takes one from the unit relation table.
 * An extension is merged into the master's runtime read and its own read, but not into the
 * master's design read. Texts in a second enabled language come back from the locale rows. derive
 * and addField build the derived forms from a saved base.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;

class MetadataDaoReadTest {

    /**
     * Reads the saved form and entity of baseId and binds them. Both get id as their id and baseId
     * as their parent, and the form's entity id and both keys are switched too. The inherit path
     * and dev type are left for the caller to set.
     */
    private static FormMetadata derive(String baseId, String id, String key) {
        FormMetadata form = (FormMetadata) MetadataDao.readMeta(baseId, MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta(baseId, MetaCategory.Entity);
        form.bindEntityMetadata(entity);
        for (kd.bos.metadata.AbstractMetadata meta : new kd.bos.metadata.AbstractMetadata[] {form, entity}) {
            meta.setId(id);
            meta.setParentId(baseId);
        }
        form.setEntityId(id);
        form.setKey(key);
        entity.setKey(key);
        return form;
    }

    /**
     * Adds a text field, named after its key, under the root entity. This gives the derived form
     * an item its base lacks.
     */
    private static void addField(FormMetadata form, String id, String key) {
        TextField field = new TextField();
        field.setId(id);
        field.setKey(key);
        field.setName(new LocaleString(key));
        field.setParentId(form.getEntityMetadata().getRootEntity().getId());
        form.getEntityMetadata().getItems().add(field);
    }

    @Test
    void childReadMergesItsParentChainAndStoresOnlyItsDiff() {
        assertEquals(Boolean.TRUE, SampleBill.save("rdpbill00001", "rdp_bill").get("success"));
        FormMetadata child = derive("rdpbill00001", "rdcbill00001", "rdc_bill");
        child.setInheritPath("rdpbill00001");
        child.getEntityMetadata().setInheritPath("rdpbill00001");
        addField(child, "rdcfield0001", "rdc_extra");
        Map<String, Object> result = SampleBill.save(child);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        // The raw FDATA of the child entity must hold the added field but not demo_qty. demo_qty
        // comes from the parent, so only the difference is stored.
        String xml = DB.query(DBRoute.meta, "select FDATA from T_META_ENTITYDESIGN where FID=?", new Object[] {"rdcbill00001"},
                rs -> rs.next() ? rs.getString(1) : null);
        assertTrue(xml.contains("rdc_extra"));
        assertFalse(xml.contains("demo_qty"), xml);

        // Reading the child merges its parent chain, giving the parent's demo_qty and demo_note
        // alongside rdc_extra.
        EntityMetadata read = (EntityMetadata) MetadataDao.readMeta("rdcbill00001", MetaCategory.Entity);
        assertEquals("rdc_bill", read.getKey());
        assertEquals("rdpbill00001", read.getParentId());
        assertNotNull(read.getFieldByKey("demo_qty"));
        assertNotNull(read.getFieldByKey("demo_note"));
        assertNotNull(read.getFieldByKey("rdc_extra"));
        // The parent's own read stays without the child's field.
        assertNull(((EntityMetadata) MetadataDao.readMeta("rdpbill00001", MetaCategory.Entity)).getFieldByKey("rdc_extra"));
        // The runtime read is flagged as runtime and also sees the child's field.
        EntityMetadata runtime = (EntityMetadata) MetadataDao.readRuntimeMeta("rdcbill00001", MetaCategory.Entity);
        assertTrue(runtime.isRuntime());
        assertNotNull(runtime.getFieldByKey("rdc_extra"));
    }

    @Test
    void aFormWithoutAppTakesItFromTheRelationTable() {
        assertEquals(Boolean.TRUE, SampleBill.save("rdabill00001", "rda_bill").get("success"));
        // The relation row ties the form to an app through FBIZAPPID and FFORMID. The read takes
        // its app id from that row because the saved form has none.
        DB.execute(DBRoute.meta, "insert into T_META_BIZUNITRELFORM (FID, FBIZAPPID, FFORMID) values ('rdarel000001', 'rdaapp000001', 'rdabill00001')");
        assertEquals("rdaapp000001", MetadataDao.readMeta("rdabill00001", MetaCategory.Form).getBizappId());
    }

    @Test
    void extensionRowsJoinTheRuntimeReadAndTheExtensionsOwnRead() {
        assertEquals(Boolean.TRUE, SampleBill.save("rdxbill00001", "rdx_bill").get("success"));
        FormMetadata ext = derive("rdxbill00001", "rdxbillext01", "rdx_bill_ext");
        // Dev type "2" with a master id makes ext an extension of the bill rather than a separate
        // child.
        for (kd.bos.metadata.AbstractMetadata meta : new kd.bos.metadata.AbstractMetadata[] {ext, ext.getEntityMetadata()}) {
            meta.setDevType("2");
            meta.setMasterId("rdxbill00001");
            meta.setInheritPath("rdxbill00001");
        }
        addField(ext, "rdxfield0001", "rdx_added");
        Map<String, Object> result = SampleBill.save(ext);
        assertEquals(Boolean.TRUE, result.get("success"), String.valueOf(result));
        // The design row must store both markers for the extension id.
        assertEquals(1, SampleBill.count("T_META_ENTITYDESIGN where FID=? and FTYPE='2' and FMASTERID=?", "rdxbillext01", "rdxbill00001"));

        // The master's runtime read keeps the master's key but takes in the extension's field next
        // to its own.
        EntityMetadata runtime = (EntityMetadata) MetadataDao.readRuntimeMeta("rdxbill00001", MetaCategory.Entity);
        assertEquals("rdx_bill", runtime.getKey());
        assertNotNull(runtime.getFieldByKey("rdx_added"));
        assertNotNull(runtime.getFieldByKey("demo_qty"));
        assertNotNull(((EntityMetadata) MetadataDao.readMeta("rdxbillext01", MetaCategory.Entity)).getFieldByKey("rdx_added"));
        // The master's design read stays free of the extension's field.
        assertNull(((EntityMetadata) MetadataDao.readMeta("rdxbill00001", MetaCategory.Entity)).getFieldByKey("rdx_added"));
        // The data entity type from EntityMetadataCache also exposes the extension's field as a
        // property.
        assertNotNull(EntityMetadataCache.getDataEntityType("rdx_bill").getProperties().get("rdx_added"));
    }

    @Test
    void otherLanguagesComeBackFromTheLocaleRows() {
        InteService inte = (InteService) ServiceFactory.getService(IInteService.class);
        // Two languages are enabled for the save and read. The finally block restores zh_CN alone
        // so other tests see one language.
        inte.setEnabledLangs("zh_CN", "en_US");
        try {
            DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE, FBIZCLOUDID) values (?, ?, '0', ?)",
                    new Object[] {"rdlapp000001", "rdl_app", "rdlcloud"});
            FormMetadata form = SampleBill.form("rdlbill00001", "rdl_bill");
            form.setBizappId("rdlapp000001");
            form.getEntityMetadata().setBizappId("rdlapp000001");
            LocaleString name = new LocaleString("演示单");
            name.setItem("en_US", "Demo bill");
            form.setName(name);
            form.getEntityMetadata().getFieldByKey("demo_qty").getName().setItem("en_US", "Quantity EN");
            assertEquals(Boolean.TRUE, SampleBill.save(form).get("success"));
            // Two locale rows starting with en_US are expected for this form id.
            assertEquals(2, SampleBill.count("T_META_FORMDESIGN_L where FID=? and FLOCALEID like 'en_US%'", "rdlbill00001"));

            FormMetadata read = (FormMetadata) MetadataDao.readMeta("rdlbill00001", MetaCategory.Form);
            assertEquals("演示单", read.getName().get("zh_CN"));
            assertEquals("Demo bill", read.getName().get("en_US"));
            EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("rdlbill00001", MetaCategory.Entity);
            assertEquals("Quantity EN", entity.getFieldByKey("demo_qty").getName().get("en_US"));
            // The zh_CN text is the sample's own "Quantity", untouched by the en_US edit.
            assertEquals("Quantity", entity.getFieldByKey("demo_qty").getName().get("zh_CN"));
        } finally {
            inte.setEnabledLangs("zh_CN");
        }
    }
}
