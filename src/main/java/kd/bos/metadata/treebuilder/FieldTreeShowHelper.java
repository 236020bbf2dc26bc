/*
 * Opens a modal field-tree picker form from a parent view, either in multi-select mode (with a
 * preselected field list) or in single-select mode. The public overloads differ only in where the
 * tree comes from: an entity number, ready-made tree JSON, or a TreeNode that is serialized here.
 * Each overload funnels into showForm. showForm puts the entity number and selected fields into
 * the form's custom parameters and parks the tree JSON in the parent view's page cache under a
 * fixed key, where the opened form is expected to look for it.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 用于显示可以多选或单选的字段树
 */
@ScriptDeprecated
@SdkPublic
public class FieldTreeShowHelper {
    /**
     * Form id opened by every multi-select overload.
     */
    private static final String FORMID_MUL_FIELD_TREE = "bos_mulfieldtree";
    /**
     * Form id opened by every single-select overload; these never pass selected fields.
     */
    private static final String FORMID_SINGLE_FIELD_TREE = "bos_singlefieldtree";

    //自定义参数Key，单据EntityNumber
    public static final String CUSTPARAM_ENTITY_NUMBER = "entitynumber";
    //自定义参数Key，已勾选的字段
    public static final String CUSTPARAM_SELECTED_FIELDS = "selectedfields";
    //缓存TreeNode的 Json
    public static final String PAGE_CACHE_TREE_NODE_JSON = "fieldtreeshow_treenodejson";

    /**
     * Only static entry points exist, so instances are never needed.
     */
    private FieldTreeShowHelper() {}

    /**
     * 初始化一个开启多选的字段树窗口
     * @param parentView		父窗口
     * @param entityNumber		单据EntityNumber
     * @param selectedFields	已勾选的字段
     * @param closeCallBack		回调
     */
    public static void showMulEntityFieldTree(IFormView parentView, String entityNumber, String selectedFields, CloseCallBack closeCallBack) {
        // Passing null tree JSON leaves the page cache untouched, so the opened form only gets the
        // entity number to work from.
        showForm(parentView, FORMID_MUL_FIELD_TREE, entityNumber, null, selectedFields, closeCallBack);
    }

    /**
     * 初始化一个开启多选的字段树窗口
     * @param parentView				父窗口
     * @param treeNodeJson			可统一序列化成TreeNode的Json
     * @param selectedFields		已勾选的字段
     * @param closeCallBack			回调
     */
    public static void showMulTreeNode(IFormView parentView, String treeNodeJson, String selectedFields, CloseCallBack closeCallBack) {
        showForm(parentView, FORMID_MUL_FIELD_TREE, null, treeNodeJson, selectedFields, closeCallBack);
    }

    /**
     * 初始化一个开启多选的字段树窗口
     * @param parentView		父窗口
     * @param rootNode			关系树根节点，这里的根节点可以是任一层级对象。这里会被序列化成Json，可能会触发耗时操作。（若在关系树根节点数据已有Json换成上个API）
     * @param selectedFields	已勾选的字段
     * @param closeCallBack		回调
     */
    public static void showMulTreeNode(IFormView parentView, TreeNode rootNode, String selectedFields, CloseCallBack closeCallBack) {
        // Serialization runs on the caller's thread before the form opens, which is why callers
        // that already hold the JSON should use the String overload.
        String treeNodeJson = SerializationUtils.toJsonString(rootNode);
        showForm(parentView, FORMID_MUL_FIELD_TREE, null, treeNodeJson, selectedFields, closeCallBack);
    }

    /**
     * 初始化一个开启单选的字段树窗口
     * @param parentView		父窗口
     * @param entityNumber		单据EntityNumber
     * @param closeCallBack		回调
     */
    public static void showSingleEntityFieldTree(IFormView parentView, String entityNumber, CloseCallBack closeCallBack) {
        showForm(parentView, FORMID_SINGLE_FIELD_TREE, entityNumber, null, null, closeCallBack);
    }

    /**
     * 初始化一个开启单选的字段树窗口
     * @param parentView		父窗口
     * @param treeNodeJson		可统一序列化成TreeNode的Json
     * @param closeCallBack		回调
     */
    public static void showSingleTreeNode(IFormView parentView, String treeNodeJson, CloseCallBack closeCallBack) {
        showForm(parentView, FORMID_SINGLE_FIELD_TREE, null, treeNodeJson, null, closeCallBack);
    }

    /**
     * 初始化一个开启单选的字段树窗口
     * @param parentView		父窗口
     * @param rootNode			关系树根节点，这里的根节点可以是任一层级对象。这里会被序列化成Json，可能会触发耗时操作。（若在关系树根节点数据已有Json换成上个API）
     * @param closeCallBack		回调
     */
    public static void showSingleTreeNode(IFormView parentView, TreeNode rootNode, CloseCallBack closeCallBack) {
        String treeNodeJson = SerializationUtils.toJsonString(rootNode);
        showForm(parentView, FORMID_SINGLE_FIELD_TREE, null, treeNodeJson, null, closeCallBack);
    }

    /**
     * Both custom parameters are always put, even when null, so the opened form sees the keys with
     * null values rather than missing keys.
     */
    private static void showForm(IFormView parentView, String showFormId, String entityNumber, String treeNodeJson, String selectedFields, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(showFormId);
        showParameter.getCustomParams().put(CUSTPARAM_ENTITY_NUMBER, entityNumber);
        showParameter.getCustomParams().put(CUSTPARAM_SELECTED_FIELDS, selectedFields);
        // The JSON goes into the parent's page cache under one fixed key, so a later call
        // overwrites an earlier one; a blank or null JSON writes nothing and leaves any value
        // cached by an earlier call in place.
        if (StringUtils.isNotBlank(treeNodeJson))
            parentView.getPageCache().putBigObject(PAGE_CACHE_TREE_NODE_JSON, treeNodeJson);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback fires on the parent view when the modal closes, which is how the chosen
        // fields come back.
        showParameter.setCloseCallBack(closeCallBack);
        parentView.showForm(showParameter);
    }
}
