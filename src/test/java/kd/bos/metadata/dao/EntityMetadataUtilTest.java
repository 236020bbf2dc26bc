/*
 * Checks the designer helper EntityMetadataUtil on a bill made by DesignerData: rebuilding the
 * entity from designer item maps, field lists and trees with basedata expanded or not, filter
 * columns by field kind, and model types looked up by entity or form name. The last test checks
 * that initFields writes one row per field into a form model and marks the selected fields.
 */
package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.DesignerData;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;

class EntityMetadataUtilTest {

    @SuppressWarnings("unchecked")
    static List<Object> itemIds(Map<String, Object> tree) {
        return ((List<Map<String, Object>>) tree.get("Items")).stream().map(m -> m.get("Id")).collect(Collectors.toList());
    }

    /**
     * Ids of the node's direct children only.
     */
    static List<String> ids(TreeNode node) {
        return node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    @Test
    void designerHelperReadsEntityItemsAndSavedEntities() {
        // Saves basedata and bill under prefix "j32", so runtime types exist for the lookups by id
        // and number.
        EntityMetadata saved = DesignerData.saveBill("j32");
        List<Map<String, Object>> items = DesignerData.items(saved);

        EntityMetadata em = EntityMetadataUtil.getEntityMetadata(items);
        assertEquals("j32_bill", em.getRootEntity().getKey());
        assertEquals("qty", em.getFieldById("j32E4").getKey());
        // The field list starts with "fseq" and expands material into its basedata's number and
        // name.
        assertEquals(List.of("fseq", "billno", "material.number", "material.name", "qty"),
                itemIds(EntityMetadataUtil.getFieldlist(items)));
        // The bill field tree keeps material as one node.
        assertEquals(List.of("fseq", "billno", "material", "qty"), itemIds(EntityMetadataUtil.getBillFieldTree(items)));
        // Looking up by entity id gives the same ids as the item-based list.
        assertEquals(itemIds(EntityMetadataUtil.getFieldlist(items)), itemIds(EntityMetadataUtil.getListFields("j32E")));
        assertEquals(List.of("fseq", "billno", "material", "qty"), itemIds(EntityMetadataUtil.getBillFieldTreeByNumber("j32_bill")));

        EntityMetadataUtil util = new EntityMetadataUtil();
        List<Map<String, Object>> columns = util.getFilterColumns(em);
        // Filter columns list material.name before material.number, the reverse of the field list.
        assertEquals(List.of("billno", "material.name", "material.number", "qty"),
                columns.stream().map(c -> c.get("fieldName")).collect(Collectors.toList()));
        assertEquals("j32_mat", columns.get(1).get("entityId"));
        // An entry field's caption is prefixed with its entry's name, here "Details".
        assertEquals("Details.Qty", columns.get(3).get("fieldCaption"));
        assertEquals("entry", columns.get(3).get("entryEntity"));
        GetFilterColumnsParameter withId = new GetFilterColumnsParameter();
        withId.setNeedBasedataIdField(true);
        // Asking for the basedata id field still yields the same four field names here.
        assertEquals(List.of("billno", "material.name", "material.number", "qty"), new EntityMetadataUtil().getFilterColumns(
                EntityMetadataUtil.getEntityMetadata(items), withId).stream().map(c -> c.get("fieldName")).collect(Collectors.toList()));

        TreeNode tree = util.initTreeFields(items, false);
        // The root has a head node "_headNode_" and then one node per entry.
        assertEquals(List.of("_headNode_", "entry"), ids(tree));
        TreeNode head = tree.getChildren().get(0);
        // The material node's children are its basedata's number and then its name.
        assertEquals(List.of("material.number", "material.name"), ids(head.getTreeNode("material", 2)));
        assertEquals(List.of("billno", "material", "qty"), ids(util.getFieldList(em, "all")));
    }

    @Test
    void filterColumnsAndHeadTreeFollowFieldKinds() {
        MetadataHost.boot();
        // The bill is built but not saved, and its material field refers to no basedata.
        EntityMetadata em = DesignerData.bill("j32b", null);
        ComboField status = DesignerData.el(new ComboField(), "j32bE5", "status", "Status", "j32bE");
        ComboItem open = new ComboItem();
        open.setValue("A");
        status.getItems().add(open);
        em.getItems().add(status);
        // The index is rebuilt after the combo field is added, so the util can find it.
        em.createIndex(true);

        List<Map<String, Object>> columns = new EntityMetadataUtil().getFilterColumns(em);
        assertEquals(List.of("billno", "qty", "status"), columns.stream().map(c -> c.get("fieldName")).collect(Collectors.toList()),
                "a basedata field without its basedata gives no columns");
        // A combo field becomes an "enum" column that carries its one item.
        assertEquals("enum", columns.get(2).get("type"));
        assertEquals(1, ((List<?>) columns.get(2).get("items")).size());

        EntityMetadataUtil util = new EntityMetadataUtil();
        // With basedata expansion off, material stays a single node.
        util.setExpandBasedata(false);
        assertEquals(List.of("billno", "material", "status"), ids(util.getHeadTreeNode(em, "head")));
        // Hiding the ComboField type drops status from the head tree.
        util.addInvisibleField("ComboField", true);
        assertEquals(List.of("billno", "material"), ids(util.getHeadTreeNode(em, "head")));

        // Lookups by entity and form name; an unknown name and a null form both give
        // DynamicFormModel.
        assertEquals("BillFormModel", EntityMetadataUtil.getModelTypeByEntity("billentity"));
        assertEquals("DynamicFormModel", EntityMetadataUtil.getModelTypeByEntity("logbillentity"));
        assertEquals("BaseFormModel", EntityMetadataUtil.getModelTypeByForm("BasedataFormAp"));
        assertEquals("DynamicFormModel", EntityMetadataUtil.getModelTypeByForm(null));
    }

    @Test
    void initFieldsWritesOneRowPerFieldAndMarksTheSelected() {
        MetadataHost.boot();
        // The model gets no type, so initFields here reads no property metadata through it.
        DesignerData.Model model = new DesignerData.Model(null);
        List<Map<String, Object>> rows = model.rows;
        List<Map<String, Object>> items = DesignerData.items(DesignerData.bill("j32c", null));
        // Rows go to entry "fields", with columns "parent", "key", "name" and "check".
        EntityMetadataUtil util = new EntityMetadataUtil(model, items, "fields", "parent", "key", "name", "check");
        List<String> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Selects only "j32cE3", the material field.
        util.initFields(List.of("j32cE3"), keys, names, true);
        assertEquals(2, rows.size());
        // The row holds the parent's name "Bill", the field key and name, and check true; only
        // selected fields go into keys and names.
        assertEquals(Map.of("entry", "fields", "parent", "Bill", "key", "material", "name", "Material", "check", true), rows.get(1));
        assertEquals(List.of("material"), keys);
        assertEquals(List.of("Material"), names);
        assertFalse((Boolean) rows.get(0).get("check"));
        // A second call with false appends rows, one of them keyed "entry".
        util.initFields(List.of(), keys, names, false);
        assertTrue(rows.stream().anyMatch(r -> "entry".equals(r.get("key"))));
    }
}
