// Stand-in for the platform's tree view: holds the root nodes it is given, replaces updated ones, and tells its listeners of node clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    /** Replaces the shown node that has the same id, at root level or among its parent's children. */
    public void updateNode(TreeNode node) {
        for (int i = 0; i < nodes.size(); i++) {
            TreeNode root = nodes.get(i);
            if (root.getId().equals(node.getId())) {
                nodes.set(i, node);
                return;
            }
            TreeNode parent = node.getParentid() == null ? null : root.getTreeNode(node.getParentid(), Integer.MAX_VALUE);
            List<TreeNode> children = parent == null ? null : parent.getChildren();
            for (int j = 0; children != null && j < children.size(); j++) {
                if (children.get(j).getId().equals(node.getId())) {
                    children.set(j, node);
                    return;
                }
            }
        }
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    /** The host's click (or double click) on a node: each listener gets the node id with this tree as source. */
    public void treeNodeClick(String nodeId, boolean doubleClick) {
        TreeNodeEvent evt = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener l : new ArrayList<>(listeners)) {
            if (doubleClick) {
                l.treeNodeDoubleClick(evt);
            } else {
                l.treeNodeClick(evt);
            }
        }
    }
}
