/*
 * Form plugin for a dialog that shows a field tree and gives one leaf node id back to its parent
 * view. After binding, the tree is loaded from JSON in the parent view's page cache or, failing
 * that, built from an "entitynumber" custom parameter with default options. Either way the JSON is
 * kept in this page's cache, which the leaf check and search later deserialize. A single click
 * only records the id; OK or a double click returns it and closes the dialog, but only for a leaf.
 */
package kd.bos.metadata.treebuilder;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 单个字段选择，选择时，只能选择明细节点。
 */
public class SingleFieldTreePlugin extends AbstractFormPlugin
    implements TreeNodeClickListener, SearchEnterListener {
    private static final Log LOG = LogFactory.getLog(SingleFieldTreePlugin.class);

    /**
     * Holds the full tree JSON; search never writes back to it, so each search filters the whole
     * original tree.
     */
    private static final String CACHE_KEY_NODES = "treenodes";
    /**
     * Holds the last clicked node id, written by treeNodeClick and read by the OK button.
     */
    private static final String CACHEKEY_SELECTED_NODEIDS = "selectednodeids";
    private static final String KEY_BTN_OK = "btnok";
    private static final String KEY_BTN_CANCEL = "btncancel";
    private static final String KEY_TREEVIEW = "tv_fields";
    private static final String KEY_SEARCH_FIELD = "searchfield";

    @Override
    public void initialize() {
        super.initialize();

        this.addClickListeners(new String[] {KEY_BTN_OK, KEY_BTN_CANCEL});
        TreeView tv = (TreeView)this.getView().getControl(KEY_TREEVIEW);
        tv.addTreeNodeClickListener(this);

        Search search = (Search)this.getView().getControl(KEY_SEARCH_FIELD);
        // The search control may be absent from the form, so its listener is optional.
        if (search != null) {
            search.addEnterListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 1.取父页面传递的节点
        String json = this.getNodeFromParent();
        // 2.取父页面传递的实体
        String entityNumber =
            (String)this.getView().getFormShowParameter().getCustomParam("entitynumber");

        // Parent JSON takes precedence over the entity number. With neither, the tree stays empty
        // and no JSON is cached, so isChildNode accepts any id.
        if (StringUtils.isNotBlank(json)) {// 基于节点构造
            this.fillTreeNodes(json);
        } else if (StringUtils.isNotBlank(entityNumber)) {
            this.buildTreeRootNode(entityNumber);
        }
    }

    /**
     * 按钮点击事件处理
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control)evt.getSource();
        if (KEY_BTN_OK.equalsIgnoreCase(ctlSource.getKey())) {
            // Blank when nothing was clicked or when node "0" was clicked.
            String currNodeId = this.getPageCache().get(CACHEKEY_SELECTED_NODEIDS);
            if (StringUtils.isBlank(currNodeId)) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("请先选择一个明细节点。",
                            "SingleFieldTreePlugin_01", "bos-metadata"));
                return;
            }
            // A non-leaf gets the same tip as no selection, and the dialog stays open.
            if (this.isChildNode(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
                this.getView().close();
            } else {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("请先选择一个明细节点。",
                            "SingleFieldTreePlugin_01", "bos-metadata"));
            }
        } else if (KEY_BTN_CANCEL.equalsIgnoreCase(ctlSource.getKey())) {
            this.getView().close();
        }
    }

    // region TreeNodeClickListener
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        String currNodeId = (String)e.getNodeId();
        // Node "0" is stored as an empty id, so pressing OK afterwards shows the tip.
        if ("0".equals(currNodeId)) {
            currNodeId = "";
        }
        this.getPageCache().put(CACHEKEY_SELECTED_NODEIDS, currNodeId);
    }

    public void treeNodeDoubleClick(TreeNodeEvent e) {
        String currNodeId = (String)e.getNodeId();
        if ("0".equals(currNodeId)) {
            currNodeId = "";
        }

        if (StringUtils.isBlank(currNodeId)) {
            return;
        }

        // Unlike OK, a double click on a non-leaf does nothing and shows no tip.
        if (this.isChildNode(currNodeId)) {
            this.getView().returnDataToParent(currNodeId);
            this.getView().close();
        }
    }

    // endregion

    // region SearchEnterListener
    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search)evt.getSource();
        if (StringUtils.equals(KEY_SEARCH_FIELD, search.getKey())) {
            // 获取查询关键词
            String searchText = evt.getText();
            this.doSearch(searchText);
        }
    }

    // endregion

    /**
     * 填充树节点
     * 
     * @param strJson
     */
    private void fillTreeNodes(String strJson) {
        TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);

        TreeView tree = (TreeView)this.getView().getControl(KEY_TREEVIEW);
        tree.addNode(rootNode);

        // The incoming JSON is cached as given, not re-serialized from the parsed node.
        this.getPageCache().putBigObject(CACHE_KEY_NODES, strJson);
    }

    /**
     * 构建树节点
     * 
     * @param entityNumber
     */
    private void buildTreeRootNode(String entityNumber) {

        MainEntityType mainEntityType = null;
        try {
            mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (RuntimeException exp) {
            // A metadata load failure is logged, and the tree and cache stay empty.
            LOG.error(exp);
            return;
        }
        PropTreeBuildOption option = new PropTreeBuildOption();
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);

        TreeView tree = (TreeView)this.getView().getControl(KEY_TREEVIEW);
        tree.addNode(root);

        // The built tree is serialized so later leaf checks and searches can rebuild it from the
        // cache.
        String strJson = SerializationUtils.toJsonString(root);
        getPageCache().putBigObject(CACHE_KEY_NODES, strJson);
    }

    /**
     * 判断是否是叶子节点
     * 
     * @param nodeId
     */
    private boolean isChildNode(String nodeId) {
        // Returns false only when the node is found and has children. No cached tree, a root
        // without children, or an id that getTreeNode cannot find all count as a leaf.
        String json = this.getPageCache().getBigObject(CACHE_KEY_NODES);
        if (StringUtils.isNotBlank(json)) {
            TreeNode rootNode =
                SerializationUtils.fromJsonString(json, TreeNode.class);
            if (rootNode.getChildren() == null || rootNode.getChildren().isEmpty()) {
                return true;
            } else {
                TreeNode node = rootNode.getTreeNode(nodeId, 10);
                if (node == null) {
                    return true;
                }
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 查询树节点
     * 
     * @param searchText
     */
    private void doSearch(String searchText) {
        // A blank query leaves the displayed tree unchanged.
        if (StringUtils.isBlank(searchText)) {
            // 未作查询
            return;
        }

        String json = this.getPageCache().getBigObject(CACHE_KEY_NODES);
        if (StringUtils.isNotBlank(json)) {
            TreeNode rootNode =
                SerializationUtils.fromJsonString(json, TreeNode.class);
            if (rootNode.getChildren() == null || rootNode.getChildren().isEmpty()) {
                // 无子节点不作查找
                return;
            } else {
                // 查找
                List<TreeNode> findNodes = this.getContains(rootNode.getChildren(), searchText);

                // Only the view is updated; the cached JSON stays whole.
                rootNode.setChildren(findNodes);

                TreeView tree = (TreeView)this.getView().getControl(KEY_TREEVIEW);
                tree.updateNode(rootNode);
            }
        }
    }

    /**
     * Recursive and in place: a node's children are filtered first, then the node is removed if it
     * has no children left and its text does not contain the query (case-sensitive). Example:
     * under "Customer", children "Name" and "Number" with query "Num" leave "Customer" holding
     * only "Number".
     */
    private List<TreeNode> getContains(List<TreeNode> childrens, String searchText) {
        Iterator<TreeNode> iterator = childrens.iterator();
        while (iterator.hasNext()) {
            TreeNode treeNode = iterator.next();
            if (treeNode.getChildren() != null && !treeNode.getChildren().isEmpty()) {
                treeNode.setChildren(getContains(treeNode.getChildren(), searchText));
            }
            if ((treeNode.getChildren() == null || treeNode.getChildren().isEmpty())
                && !treeNode.getText().contains(searchText)) {
                iterator.remove();
            }
        }
        return childrens;
    }

    /**
     * 从父页面获取节点
     */
    private String getNodeFromParent() {
        // Returns null when the dialog has no parent page id or the parent view cannot be found;
        // otherwise reads the tree JSON the parent stored under a fixed key.
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        if (StringUtils.isBlank(parentPageId)) {
            return null;
        }
        IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
        if (parentView == null) {
            return null;
        }
        return parentView.getPageCache()
            .getBigObject("fieldtreeshow_treenodejson");
    }
}
