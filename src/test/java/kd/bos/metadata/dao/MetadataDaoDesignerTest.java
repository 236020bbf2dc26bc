/*
 * Checks the map that loadDesignerMetadata returns. At the top level it holds id, caption and
 * language, plus three nested maps (formmeta, entitymeta, ui) with Key, Type and Items entries.
 * The first test reads a plain saved sample bill and an unknown id. The second derives a child
 * from a saved bill, adds one field of its own, saves it, and expects each entity item except that
 * field to be marked as inherited.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;

class MetadataDaoDesignerTest {

    @Test
    @SuppressWarnings("unchecked")
    void designerPayloadOfASavedBill() {
        assertEquals(Boolean.TRUE, SampleBill.save("dsgbill00001", "dsg_bill").get("success"));
        Map<String, Object> meta = MetadataDao.loadDesignerMetadata("dsgbill00001");
        assertEquals("dsgbill00001", meta.get("id"));
        assertEquals("Demo bill", meta.get("caption"));
        assertEquals("zh_CN", meta.get("language"));
        Map<String, Object> form = (Map<String, Object>) meta.get("formmeta");
        assertEquals("dsg_bill", form.get("Key"));
        // Five form items and three ui items are the counts the sample files produce.
        assertEquals(5, ((List<Object>) form.get("Items")).size());
        Map<String, Object> entity = (Map<String, Object>) meta.get("entitymeta");
        // The first entity item carries a table name built from the key: "tk_" plus dsg_bill.
        assertEquals("tk_dsg_bill", ((Map<String, Object>) ((List<Object>) entity.get("Items")).get(0)).get("TableName"));
        Map<String, Object> ui = (Map<String, Object>) meta.get("ui");
        assertEquals("BillFormAp", ui.get("Type"));
        assertEquals(3, ((List<Object>) ui.get("Items")).size());
        // An id with no stored form gives null, not an empty map.
        assertNull(MetadataDao.loadDesignerMetadata("dsgnone00001"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void childPayloadMarksWhatItInherits() {
        assertEquals(Boolean.TRUE, SampleBill.save("dsgbill00002", "dsg_base").get("success"));
        // Form and entity are read separately and then bound, so edits through child reach both
        // parts before the save.
        FormMetadata child = (FormMetadata) MetadataDao.readMeta("dsgbill00002", MetaCategory.Form);
        child.bindEntityMetadata((EntityMetadata) MetadataDao.readMeta("dsgbill00002", MetaCategory.Entity));
        // Both parts get the same new id, with the saved bill as parent and inherit path, so the
        // child is stored as its own form pointing at the base.
        for (kd.bos.metadata.AbstractMetadata meta : new kd.bos.metadata.AbstractMetadata[] {child, child.getEntityMetadata()}) {
            meta.setId("dsgbill00003");
            meta.setParentId("dsgbill00002");
            meta.setInheritPath("dsgbill00002");
        }
        child.setKey("dsg_child");
        child.getEntityMetadata().setKey("dsg_child");
        // The form's entity id must follow the new id, or the form would still be bound to the
        // base's entity.
        child.setEntityId("dsgbill00003");
        TextField own = new TextField();
        own.setId("dsgfield0001");
        own.setKey("dsg_own");
        own.setName(new LocaleString("dsg_own"));
        // Hanging the field under the root entity makes it one of the entity's Items in the
        // payload.
        own.setParentId(child.getEntityMetadata().getRootEntity().getId());
        child.getEntityMetadata().getItems().add(own);
        assertEquals(Boolean.TRUE, SampleBill.save(child).get("success"));

        Map<String, Object> entity = (Map<String, Object>) MetadataDao.loadDesignerMetadata("dsgbill00003").get("entitymeta");
        for (Object o : (List<Object>) entity.get("Items")) {
            Map<String, Object> item = (Map<String, Object>) o;
            // Inherit must be TRUE exactly for the items whose Key is not dsg_own. An item lacking
            // Inherit counts as false, which only the own field may do.
            assertEquals(!"dsg_own".equals(item.get("Key")), Boolean.TRUE.equals(item.get("Inherit")), String.valueOf(item));
        }
        // More than two items shows the inherited fields arrived, not just the new one.
        assertTrue(((List<Object>) entity.get("Items")).size() > 2);
    }
}
