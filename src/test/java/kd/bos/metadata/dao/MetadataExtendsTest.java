/*
 * Tests MetadataExtends.resetParent, which turns a saved stand-alone form into a child of another.
 * own gives each copy of the sample item ids of its own, so before the reset nothing matches the
 * parent by id. After the reset the child's design row must carry the parent and inherit path and
 * store only its differences. Its items must take the parent's ids, its bound layouts must follow
 * those ids, and its runtime type must still load. A grandchild then gets a path through both
 * ancestors, and the top parent can no longer be deleted.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

class MetadataExtendsTest {

    /** The sample bill with item ids of its own (prefix p), so nothing matches the parent by id. */
    private static FormMetadata own(String id, String key, String p) {
        // Each replace renames one id prefix, so with p "mxc" demofield002 becomes mxcfld002 and
        // demoentry001 becomes mxcent01. The entity part has only field and entry ids to rename.
        String form = SampleBill.xml("form", id, key).replace("demofield", p + "fld").replace("demoap0", p + "ap")
                .replace("demoentry0", p + "ent").replace("demogrid0", p + "grd");
        String entity = SampleBill.xml("entity", id, key).replace("demofield", p + "fld").replace("demoentry0", p + "ent");
        FormMetadata fm = (FormMetadata) new MetadataSerializer(SampleBill.MODEL).deserializeFromXml(form, null);
        fm.bindEntityMetadata((EntityMetadata) new MetadataSerializer(SampleBill.MODEL).deserializeFromXml(entity, null));
        return fm;
    }

    /**
     * Returns FPARENTID, FINHERITPATH and FDATA of the row with that id, or null when there is
     * none.
     */
    private static String[] row(String table, String id) {
        return DB.query(DBRoute.meta, "select FPARENTID, FINHERITPATH, FDATA from " + table + " where FID = ?", new Object[] {id},
                rs -> rs.next() ? new String[] {rs.getString(1), rs.getString(2), rs.getString(3)} : null);
    }

    @Test
    void resetParentMakesAFormInheritAndKeepsItsLayoutsBound() {
        assertEquals(Boolean.TRUE, SampleBill.save("mxpbill00001", "mxp_bill").get("success"));
        assertEquals(Boolean.TRUE, SampleBill.save(own("mxcbill00001", "mxc_bill", "mxc")).get("success"));
        // The layout uses the same prefix, so its field controls point at the child's renamed
        // field ids before the reset.
        FormMetadata layout = own("mxclay000001", "mxc_lay", "mxc");
        layout.setEntityId("mxcbill00001");
        assertEquals(Boolean.TRUE, new MetadataWriter(SampleBill.MODEL).save(layout).get("success"));

        MetadataExtends.resetParent("mxcbill00001", "mxpbill00001");

        String[] entityRow = row("T_META_ENTITYDESIGN", "mxcbill00001");
        assertEquals("mxpbill00001", entityRow[0]);
        assertEquals("mxpbill00001", entityRow[1]);
        // only what differs from the parent is stored now
        assertTrue(entityRow[2].contains("tk_mxc_bill"), entityRow[2]);
        assertFalse(entityRow[2].contains("demo_qty"), entityRow[2]);
        assertEquals("mxpbill00001", row("T_META_FORMDESIGN", "mxcbill00001")[1]);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readMeta("mxcbill00001", MetaCategory.Entity);
        // demo_qty now carries the parent's id demofield002 instead of mxcfld002, and demo_note
        // sits under the parent's entry demoentry001.
        assertEquals("demofield002", entity.getFieldByKey("demo_qty").getId());
        assertEquals("demoentry001", entity.getFieldByKey("demo_note").getParentId());
        List<String> fieldIds = new ArrayList<>();
        ((FormMetadata) MetadataDao.readMeta("mxclay000001", MetaCategory.Form)).getItems()
                .forEach(item -> fieldIds.add(item instanceof FieldAp ? ((FieldAp) item).getFieldId() : null));
        // The layout has been rebound to the parent's field ids.
        assertTrue(fieldIds.containsAll(List.of("demofield001", "demofield002", "demofield003")), fieldIds.toString());
        // Dropping the local cache makes the next call rebuild the type from the updated rows.
        EntityMetadataCache.removeDataEntityTypeLocalCache("mxc_bill");
        assertNotNull(EntityMetadataCache.getDataEntityType("mxc_bill").getProperties().get("demo_qty"));

        // a grandchild's path runs through both ancestors, and the parent can no longer be deleted
        assertEquals(Boolean.TRUE, SampleBill.save(own("mxgbill00001", "mxg_bill", "mxg")).get("success"));
        MetadataExtends.resetParent("mxgbill00001", "mxcbill00001");
        // The inherit path lists ancestors from the top down, joined by a comma.
        assertEquals("mxpbill00001,mxcbill00001", row("T_META_ENTITYDESIGN", "mxgbill00001")[1]);
        assertEquals("demofield002", ((EntityMetadata) MetadataDao.readMeta("mxgbill00001", MetaCategory.Entity)).getFieldByKey("demo_qty").getId());
        // mxp_bill now has descendants, so its delete is refused.
        assertEquals(Boolean.FALSE, MetadataDao.delFormMetadata("mxpbill00001").get("success"));
    }
}
