/*
 * Drives the designer's single-field and edit dialogs end to end in memory: a helper on a parent
 * view records a FormShowParameter, and the dialog helper below builds a view with the expected
 * controls and runs the plug-in's initialize and afterBindData. Clicks on the tree, search box and
 * buttons then show up as tips, a returned value and a closed flag on the view. The expression and
 * filter helpers hand bulky data to the dialog through the parent's page cache, keyed by names
 * carried in custom params, and translate keys to display text.
 */
package kd.bos.metadata.treebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.DesignerData;

class DesignerDialogTest {

    /** Opens the single field dialog as the host does: plug-in on a view with its controls, initialize, bind. */
    static DesignerData.View dialog(String parentPageId, DesignerData.View parent, FormShowParameter shown) {
        DesignerData.View view = new DesignerData.View();
        // The OK and cancel buttons are plain controls; only their keys matter, because the tests
        // look them up and click them by key.
        for (String key : new String[] { "btnok", "btncancel" }) {
            Control btn = new Control();
            btn.setKey(key);
            view.controls.put(key, btn);
        }
        view.controls.put("tv_fields", new TreeView());
        Search search = new Search();
        search.setKey("searchfield");
        view.controls.put("searchfield", search);
        // The parent page id and the parent view registry are filled together; the second test
        // relies on this link when the parent's cached tree JSON reappears in the dialog.
        view.showParameter.setParentPageId(parentPageId);
        view.views.put(parentPageId, parent);
        SingleFieldTreePlugin plugin = new SingleFieldTreePlugin();
        plugin.setView(view);
        // Custom params are copied in before initialize runs, so both initialize and afterBindData
        // see what the parent handed over.
        view.showParameter.getCustomParams().putAll(shown.getCustomParams());
        plugin.initialize();
        plugin.afterBindData(null);
        return view;
    }

    @Test
    void singleFieldDialogOpensOnTheEntityTreeAndReturnsALeaf() {
        DesignerData.saveBill("j31");
        DesignerData.View parent = new DesignerData.View();
        // Opening records the show parameter on the parent instead of displaying anything; the
        // first entry in parent.shown is read back below.
        FieldTreeShowHelper.showSingleEntityFieldTree(parent, "j31_bill", null);
        FormShowParameter shown = parent.shown.get(0);
        assertEquals("bos_singlefieldtree", shown.getFormId());
        // The field picker opens modally, with the entity's number as the tree root id.
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());

        DesignerData.View view = dialog("p1", parent, shown);
        TreeView tv = (TreeView) view.controls.get("tv_fields");
        assertEquals("j31_bill", tv.getNodes().get(0).getId());

        // Choosing an entry node and pressing OK adds one tip and keeps the dialog open, since
        // only a leaf may be returned.
        tv.treeNodeClick("entry", false);
        view.controls.get("btnok").click();
        assertEquals(1, view.tips.size(), "an entry node is not a leaf");
        assertFalse(view.closed);
        tv.treeNodeClick("entry", true);

        ((Search) view.controls.get("searchfield")).search("Qty");
        // Searching for Qty rebuilds the shown tree: the root is left with a single child branch,
        // and the qty leaf is that branch's first child.
        TreeNode shownTree = tv.getNodes().get(0);
        assertEquals(1, shownTree.getChildren().size());
        assertEquals("qty", shownTree.getChildren().get(0).getChildren().get(0).getId());

        // Selecting the leaf and pressing OK returns its id, qty, and closes the dialog.
        tv.treeNodeClick("qty", false);
        view.controls.get("btnok").click();
        assertEquals("qty", view.returned);
        assertTrue(view.closed);
    }

    @Test
    void treeHandedOverByTheParentPageIsShownAndCancelCloses() {
        // A ready-made tree: root id "root" with one child "a", handed over instead of an entity
        // number.
        TreeNode root = new TreeNode("", "root", "Root");
        root.addChild(new TreeNode("root", "a", "A"));
        DesignerData.View parent = new DesignerData.View();
        FieldTreeShowHelper.showSingleTreeNode(parent, root, null);
        // The helper serialises the tree into the parent's page cache under
        // PAGE_CACHE_TREE_NODE_JSON; the dialog later holds the same JSON under "treenodes".
        String json = parent.getBigObject(FieldTreeShowHelper.PAGE_CACHE_TREE_NODE_JSON);

        DesignerData.View view = dialog("p2", parent, parent.shown.get(0));
        assertEquals("a", ((TreeView) view.controls.get("tv_fields")).getNodes().get(0).getChildren().get(0).getId());
        assertEquals(json, view.getBigObject("treenodes"));

        ((TreeView) view.controls.get("tv_fields")).treeNodeClick("0", false);
        // Selecting id "0", which names no node in the tree built above, then OK, gives one tip
        // and no return.
        view.controls.get("btnok").click();
        assertEquals(1, view.tips.size());
        // Cancel closes without setting any return value.
        view.controls.get("btncancel").click();
        assertTrue(view.closed);
        assertNull(view.returned);
    }

    @Test
    void expressionAndFilterDialogsCarryTheirInputAndTranslateIt() {
        DesignerData.saveBill("j31b");
        MainEntityType bill = EntityMetadataCache.getDataEntityType("j31b_bill");
        PropTreeBuildOption option = new PropTreeBuildOption();
        // Base-data reference properties are included so material.name appears in the property
        // tree.
        option.setIncludeBDRefProp(true);
        TreeNode tree = FormTreeBuilder.buildDynamicPropertyTree(bill, option);
        DesignerData.View parent = new DesignerData.View();

        ExpressionEditHelper.showExprEdit(parent, "j31b_bill", tree, "qty * 2", null);
        Map<String, Object> params = parent.shown.get(0).getCustomParams();
        // The expression is wrapped in a map under the key "Expr" rather than passed as a bare
        // string.
        assertEquals(Map.of("Expr", "qty * 2"), params.get(ExpressionEditHelper.CUSTPARAM_EXPR));
        // The custom params carry only the cache key; the tree JSON itself sits in the parent's
        // page cache.
        String cacheKey = (String) params.get(ExpressionEditHelper.CUSTPARAM_CACHE_TREENODES);
        assertTrue(parent.getBigObject(cacheKey).contains("material.name"));
        // Translation swaps each key for the text of its tree node and leaves operators and
        // numbers alone: qty becomes Qty and material.name becomes Material.Name.
        assertEquals("Qty * 2 + Material.Name > 0", ExpressionEditHelper.tranExpr(tree, "qty * 2 + material.name > 0"));
        assertThrows(IllegalArgumentException.class, () -> ExpressionEditHelper.tranExpr(null, "qty"));
        // An empty entity number is rejected with IllegalArgumentException before any dialog is
        // recorded.
        assertThrows(IllegalArgumentException.class, () -> ExpressionEditHelper.showExprEdit(parent, "", option, null, null));

        FilterCondition condition = new FilterCondition();
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("billno");
        row.setCompareType("67");
        row.setValue("A001");
        condition.getFilterRow().add(row);
        // Filter columns come from the same bill; the columns are cached like the expression tree,
        // and the condition travels as JSON in the params.
        List<Map<String, Object>> columns = FormTreeBuilder.buildFilterColumns(bill, new FilterFieldBuildOption());
        // This is the second dialog recorded on the parent, so it is read back as index 1.
        FilterEditHelper.showFilterConditionEdit(parent, "j31b_bill", columns, condition, null);
        params = parent.shown.get(1).getCustomParams();
        assertTrue(parent.getBigObject((String) params.get(FilterEditHelper.CUSTPARAM_FIELD_COLUMNS)).contains("material.number"));
        assertTrue(((String) params.get(FilterEditHelper.CUSTPARAM_FILTER_JSON)).contains("A001"));
        // With the row built above, translation yields billno = 'A001', and an empty condition
        // yields an empty string.
        assertEquals("billno = 'A001'", FilterEditHelper.tranCondition(bill, condition));
        assertEquals("", FilterEditHelper.tranCondition(bill, new FilterCondition()));
        assertThrows(IllegalArgumentException.class, () -> FilterEditHelper.tranCondition(null, condition));
    }
}
