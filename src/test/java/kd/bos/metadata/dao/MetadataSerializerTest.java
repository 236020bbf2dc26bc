/*
 * Tests MetadataSerializer in three ways. Sample XML must round-trip unchanged through
 * deserializeFromXml and buildDiffXml with no base. A diff against a base must hold only changed
 * and added items, and read back onto a fresh copy of the base it must reproduce the change. The
 * XML binder must gather locale texts keyed by item path while reading.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

class MetadataSerializerTest {

    @Test
    void sampleFilesReadAndWriteBackUnchanged() {
        for (String part : new String[] {"form", "entity"}) {
            String xml = SampleBill.xml(part, "demobill0001", "demo_bill");
            MetadataSerializer ser = new MetadataSerializer(SampleBill.MODEL);
            // With a null base the whole object is written, and it must match the input text
            // exactly, so the sample files must already be in the serializer's own format.
            assertEquals(xml, ser.buildDiffXml(ser.deserializeFromXml(xml, null), null));
        }
        FormMetadata form = SampleBill.form("serbill00001", "ser_bill");
        assertEquals("ser_bill", form.getKey());
        // The form control for demo_note is linked to the field with id demofield003.
        assertEquals("demofield003", ((FieldAp) form.getItemByKey("demo_note")).getField().getId());
        Map<String, Object> map = new MetadataSerializer(SampleBill.MODEL).serializeToMap(form.getEntityMetadata());
        // serializeToMap tags the map with the class name under _Type_.
        assertEquals("EntityMetadata", map.get("_Type_"));
    }

    @Test
    void diffHoldsOnlyChangesAndReadsBackOntoItsBase() {
        MetadataSerializer ser = new MetadataSerializer(SampleBill.MODEL);
        String xml = SampleBill.xml("entity", "serbill00002", "ser_diff");
        EntityMetadata base = (EntityMetadata) ser.deserializeFromXml(xml, null);
        // Two separate reads of the same XML give an untouched base and a copy to change.
        EntityMetadata changed = (EntityMetadata) ser.deserializeFromXml(xml, null);
        changed.getFieldByKey("demo_qty").setName(new LocaleString("Amount"));
        TextField added = new TextField();
        added.setId("serfield0001");
        added.setKey("ser_added");
        added.setParentId("serbill00002");
        changed.getItems().add(added);

        String diff = ser.buildDiffXml(changed, base);
        assertTrue(diff.contains("<Name>Amount</Name>") && diff.contains("ser_added"), diff);
        // The unchanged field demo_note and the unchanged table name tk_ser_diff must not appear
        // in the diff.
        assertFalse(diff.contains("demo_note") || diff.contains("tk_ser_diff"), diff);

        // The second argument is the base the diff is applied onto. A fresh read is used so the
        // base object above stays untouched.
        EntityMetadata merged = (EntityMetadata) ser.deserializeFromXml(diff, ser.deserializeFromXml(xml, null));
        assertEquals("Amount", merged.getFieldByKey("demo_qty").getName().get("zh_CN"));
        assertNotNull(merged.getFieldByKey("ser_added"));
        // An item the diff never mentions keeps the base's values, such as fk_demo_note.
        assertEquals("fk_demo_note", ((TextField) merged.getFieldByKey("demo_note")).getFieldName());
        // Diffing the base against itself leaves nothing once the XML declaration, an empty
        // EntityMetadata element and whitespace are stripped.
        assertEquals("", ser.buildDiffXml(base, base).replaceAll("<\\?xml[^>]*>|<EntityMetadata/>|\\s", ""));
    }

    @Test
    void binderCollectsLocaleTextsByPathWhileReading() {
        MetadataSerializer ser = new MetadataSerializer(SampleBill.MODEL);
        ser.deserializeFromXml(SampleBill.xml("entity", "serbill00003", "ser_lang"), null);
        // The root name is keyed "Name", a field's as its id plus ".Name", and the operation's key
        // is matched by its ending only.
        Map<String, ?> items = ((MetadataDcXmlBinder) ser.getBinder()).getLocaleItems();
        assertEquals("Demo bill", String.valueOf(items.get("Name")));
        assertEquals("Quantity", String.valueOf(items.get("demofield002.Name")));
        assertEquals("Save", String.valueOf(items.get(items.keySet().stream().filter(k -> k.endsWith("Operations.demosave0001.Name")).findFirst().get())));
    }
}
