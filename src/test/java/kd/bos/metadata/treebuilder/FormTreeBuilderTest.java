/*
 * Builds each designer tree from saved bills and checks node ids, texts and long texts. Form and
 * entity items are flattened to maps by DesignerData and passed to FormTreeBuilder, either alone
 * or with a build option that filters by entry, class type, header-only or key output. The option
 * objects are fresh for each call, because the builders read them as given and several options are
 * set cumulatively.
 */
package kd.bos.metadata.treebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.DesignerData;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;

class FormTreeBuilderTest {

    /**
     * Returns the child ids in order, or an empty list when a node has no child list at all, as a
     * leaf does.
     */
    static List<String> ids(TreeNode node) {
        return node.getChildren() == null ? List.of() : node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void buildsTheDesignerTreesOfASavedBill() {
        EntityMetadata em = DesignerData.saveBill("j30");
        List<Map<String, Object>> formItems = DesignerData.items(DesignerData.billForm("j30"));
        List<Map<String, Object>> entityItems = DesignerData.items(em);

        // A null option builds the full controls tree, so header fields and the entry control are
        // all top-level children.
        TreeNode controls = FormTreeBuilder.buildControlsTree(formItems, null);
        assertEquals(List.of("billno", "material", "entry"), ids(controls));
        // Long text joins ancestor names with dots; qty sits under the entry named Details, giving
        // Details.Qty.
        assertEquals("Details.Qty", controls.getTreeNode("qty", 3).getLongText());

        TreeNode formFields = FormTreeBuilder.buildFormFieldTree(formItems, entityItems, null);
        // Header fields are grouped under the synthetic _headNode_ and entry fields under the
        // entry key, and long text adds each key in parentheses.
        assertEquals(List.of("_headNode_", "entry"), ids(formFields));
        assertEquals("Details(单据体).Qty(qty)", formFields.getTreeNode("qty", 3).getLongText());

        TreeNode entityFields = FormTreeBuilder.buildEntityFieldsTree(entityItems, null);
        TreeNode material = entityFields.getTreeNode("material", 3);
        // The base-data field material expands into three children: its id, number and name
        // properties.
        assertEquals(List.of("material.id", "material.number", "material.name"), ids(material));
        assertEquals("Material.内码(material.id)", material.getChildren().get(0).getText());

        TreeNode print = FormTreeBuilder.buildPrintEntityFieldsTree(em, null);
        // The print tree's root is identified by the entity element id j30E, with the bill number
        // and the entry as its children.
        assertEquals("j30E", print.getId());
        assertEquals(List.of("j30_bill", "entry"), ids(print));

        MainEntityType bill = EntityMetadataCache.getDataEntityType("j30_bill");
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setIncludeBDRefProp(true);
        TreeNode props = FormTreeBuilder.buildRefEntityTree("j30_bill", option);
        assertEquals(List.of("billhead", "entry"), ids(props));
        // With base-data reference properties included, material.name is reachable and shown as
        // Material.Name.
        assertEquals("Material.Name", props.getTreeNode("material.name", 4).getText());

        List<String> filters = FormTreeBuilder.buildFilterFields(bill, new FilterFieldBuildOption()).stream()
                .map(FilterField::getFieldName).collect(Collectors.toList());
        // Filter fields list the header first, expand material into number and name but not id,
        // and end with the entry's qty and seq.
        assertEquals(List.of("billno", "material", "material.number", "material.name", "qty", "seq"), filters);
        // Index 4 is qty in the order asserted just above (billno, material, material.number,
        // material.name, qty), so the column is a number tied to entry.
        Map<String, Object> qty = FormTreeBuilder.buildFilterColumns(bill, new FilterFieldBuildOption()).get(4);
        assertEquals("entry", qty.get("entryEntity"));
        assertEquals("number", qty.get("type"));
    }

    @Test
    void entityTreeNarrowsToTheCurrentEntryAndNamesUnnamedEntriesByKey() {
        MetadataHost.boot();
        EntityMetadata em = DesignerData.bill("j30b", "noSuchBase");
        // With its name cleared, the entry falls back to its key for display, giving entry(单据体).
        em.getItemById("j30bE2").setName(null);
        EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
        // Narrowing to the entry element and dropping its parent leaves only the entry; including
        // the primary key adds entry.id and entry.seq ahead of qty.
        option.setCurrentEntity("j30bE2");
        option.setIncludeParentEntity(false);
        option.setIncludePKField(true);
        TreeNode tree = FormTreeBuilder.buildEntityFieldsTree(em, option);
        assertEquals(List.of("entry"), ids(tree));
        TreeNode entry = tree.getChildren().get(0);
        assertEquals("entry(单据体)", entry.getText());
        assertEquals(List.of("entry.id", "entry.seq", "qty"), ids(entry));
        assertEquals("entry.Qty(qty)", entry.getChildren().get(2).getLongText());

        option = new EntityFieldTreeBuildOption();
        // With key output off and only DecimalField matched, the header holds nothing and is
        // dropped, and the entry's only child is identified as j30bE4.
        option.setOutKey(false);
        option.addMatchedClassTypes(DecimalField.class);
        tree = FormTreeBuilder.buildEntityFieldsTree(em, option);
        assertEquals(List.of("entry"), ids(tree), "the header keeps no field, so it is dropped");
        assertEquals(List.of("j30bE4"), ids(tree.getChildren().get(0)));
    }

    @Test
    void formTreesFollowTheirFilters() {
        MetadataHost.boot();
        FormMetadata fm = DesignerData.billForm("j30c");
        List<Map<String, Object>> formItems = DesignerData.items(fm);
        List<Map<String, Object>> entityItems = DesignerData.items(DesignerData.bill("j30c", null));

        FormFieldTreeBuildOption current = new FormFieldTreeBuildOption();
        current.setCurrentEntityId("j30cE2");
        current.setIncludeParentEntity(false);
        // Narrowing to entry j30cE2 without its parent leaves only the entry node.
        assertEquals(List.of("entry"), ids(FormTreeBuilder.buildFormFieldTree(formItems, entityItems, current)));
        FormFieldTreeBuildOption headOnly = new FormFieldTreeBuildOption();
        headOnly.setOnlyBillHead(true);
        // Header-only mode needs no entity items at all; null is accepted and only _headNode_ is
        // built.
        assertEquals(List.of("_headNode_"), ids(FormTreeBuilder.buildFormFieldTree(formItems, null, headOnly)));

        ControlsTreeBuildOption noEntry = new ControlsTreeBuildOption();
        // Excluding EntryAp removes the entry control, so with element ids only j30cEa1 and
        // j30cEa3 remain.
        noEntry.addInvalidClassTypes(EntryAp.class);
        noEntry.setOutKey(false);
        assertEquals(List.of("j30cEa1", "j30cEa3"), ids(FormTreeBuilder.buildControlsTree(formItems, noEntry)));

        // The entry's name is changed on the live form metadata, and the grouped tree picks it up
        // as Lines.Qty.
        fm.getItemByKey("entry").setName(new LocaleString("Lines"));
        ControlsTreeBuildOption fields = new ControlsTreeBuildOption();
        fields.addMatchedClassTypes(FieldAp.class);
        TreeNode grouped = FormTreeBuilder.buildFormFieldControlsTree(fm, fields);
        assertEquals("Lines.Qty", grouped.getTreeNode("qty", 3).getLongText());
        // The entry-excluding option also drops the fields under it, so qty cannot be found.
        assertNull(FormTreeBuilder.buildFormFieldControlsTree(fm, noEntry).getTreeNode("qty", 3));
    }
}
