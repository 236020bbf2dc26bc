/*
 * Exercises the domain model registry. It looks up a model type by name, resolves element names to
 * their classes, and collects parent models up the chain. It also checks that the model binder
 * creates elements carrying the document flags, and that serializing against a base writes only
 * the differences. Each test builds its own objects, so no state is shared between them.
 */
package kd.bos.metadata.domainmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.metadata.DesignerData;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

class DomainModelTypeTest {

    @Test
    void billModelResolvesElementTypesToProjectClasses() {
        DomainModelType type = DomainModelType.getDomainModelType("BillFormModel");
        assertFalse(type.getCategories().isEmpty());
        // The element type's data entity type creates real TextField instances, not a generic
        // entity.
        IDataEntityType dt = type.getElementType("TextField").getDataEntityType();
        assertSame(TextField.class, dt.createInstance().getClass());
        assertEquals(FormMetadata.class.getName(), type.getElementType("FormMetadata").getClassName());
        // An unknown element name is expected to give null rather than throw.
        assertNull(type.getElementType("NoSuchElement"));
    }

    @Test
    void parentModelsAreCollectedUpTheChain() {
        Set<String> parents = DomainModelTypeFactory.getParentDomainType("WideTableBillFormModel");
        // Both the direct parent and the grandparent are returned, so the chain is walked past one
        // level.
        assertEquals(Set.of("BillFormModel", "DynamicFormModel"), parents);
        // DynamicFormModel sits at the top of this chain, so its parent set is empty.
        assertTrue(DomainModelTypeFactory.getParentDomainType("DynamicFormModel").isEmpty());
    }

    @Test
    void binderCreatesModelElementsWithTheDocumentFlags() {
        DomainModelType type = DomainModelType.getDomainModelType("BillFormModel");
        DomainModelBinder binder = new DomainModelBinder(type);
        // The ext flag set on the binder is expected on every element it creates.
        binder.setExt(true);
        Object field = binder.createInstance(binder.tryBindToType("TextField", null));
        assertTrue(((TextField) field).isExt());
        // An unknown type name binds to null, so callers must check before calling createInstance.
        assertNull(binder.tryBindToType("Unknown", null));
    }

    @Test
    void diffAgainstBaseWritesOnlyTheChangeAndReadsBackOntoTheBase() {
        DcxmlSerializer serializer = new DcxmlSerializer(new ListDcxmlBinder(true, DomainModelType.getDomainModelTypeEntityTypes()));
        Category base = new Category();
        base.setId("c1");
        base.setSeq(1);
        Category changed = new Category();
        changed.setId("c1");
        changed.setSeq(5);
        // Base Seq is 1 and changed Seq is 5, while Id is "c1" in both. The diff therefore holds
        // <Seq>5</Seq> and no Id element.
        String diff = serializer.serializeToString(changed, base);
        assertTrue(diff.contains("<Seq>5</Seq>"));
        assertFalse(diff.contains("<Id>"));
        // Reading the diff onto the base restores the unchanged Id from the base and applies Seq
        // 5.
        Category merged = (Category) serializer.deserializeFromString(diff, base);
        assertEquals(5, merged.getSeq());
        assertEquals("c1", merged.getId());
    }

    @Test
    void customObjectPropertyReadsBackAsAMap() {
        FormMetadata fm = new FormMetadata();
        FormAp root = DesignerData.el(new FormAp(), "dmb1", "dmb_f", "F", null);
        // A map value and a string that looks like a format placeholder are both stored. The round
        // trip must keep the map as a map and "{0}" as literal text.
        root.getCustomProperties().put("cfg", Map.of("a", 1));
        root.getCustomProperties().put("text", "{0}");
        fm.getItems().add(root);
        MetadataSerializer ser = new MetadataSerializer("DynamicFormModel");
        // A null base makes the diff XML hold the whole form, which is then read back without a
        // base.
        FormMetadata read = (FormMetadata) ser.deserializeFromXml(ser.buildDiffXml(fm, null), null);
        assertEquals(Map.of("a", 1), read.getItems().get(0).getCustomProperties().get("cfg"));
        assertEquals("{0}", read.getItems().get(0).getCustomProperties().get("text"));
    }
}
