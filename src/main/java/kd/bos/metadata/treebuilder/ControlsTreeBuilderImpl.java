/*
 * Builds the control tree of a form: the root container, and under each container the controls it
 * holds (the container hierarchy that FormMetadata.createIndex builds from the parent ids). A node's
 * id is the control key when the option's outKey is on, else the control id; data is always the
 * control id, type its class name, text its name (or key), longText the text path below the root.
 * Controls of an invalid class are left out with everything under them; with matched classes set,
 * a control stays when it matches or still holds a kept control.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

class ControlsTreeBuilderImpl implements IFormTreeBuilder {

    private final FormMetadata formMetadata;

    protected final ControlsTreeBuildOption option;

    public ControlsTreeBuilderImpl(FormMetadata formMetadata, ControlsTreeBuildOption option) {
        this.formMetadata = formMetadata;
        this.option = option == null ? new ControlsTreeBuildOption() : option;
    }

    @Override
    public TreeNode build() {
        formMetadata.createIndex();
        FormAp rootAp = formMetadata.getRootAp();
        TreeNode root = buildNode(rootAp, "", null);
        root.setIsOpened(true);
        addChildren(root, rootAp, null);
        return root;
    }

    private void addChildren(TreeNode parentNode, ContainerAp<?> container, String parentText) {
        for (ControlAp<?> item : container.getItems()) {
            if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), item.getClass())) {
                continue;
            }
            TreeNode node = buildNode(item, parentNode.getId(), parentText);
            if (item instanceof ContainerAp) {
                addChildren(node, (ContainerAp<?>) item, node.getLongText());
            }
            if (isMatched(item) || (node.getChildren() != null && !node.getChildren().isEmpty())) {
                parentNode.addChild(node);
            }
        }
    }

    /**
     * Whether a control is listed for itself, apart from the controls it holds.
     */
    protected boolean isMatched(ControlAp<?> item) {
        return option.getMatchedClassTypes().isEmpty()
                || BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), item.getClass());
    }

    private TreeNode buildNode(ControlAp<?> item, String parentId, String parentText) {
        TreeNode node = new TreeNode();
        node.setParentid(parentId);
        node.setId(option.isOutKey() ? item.getKey() : item.getId());
        node.setData(item.getId());
        node.setType(item.getClass().getSimpleName());
        String name = item.getName() == null ? null : item.getName().toString();
        node.setText(StringUtils.isBlank(name) ? item.getKey() : name);
        node.setLongText(StringUtils.isBlank(parentText) ? node.getText() : parentText + "." + node.getText());
        return node;
    }
}
