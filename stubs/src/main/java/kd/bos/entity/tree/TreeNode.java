// Stand-in for the platform's tree node: id, parent id, text, data and child nodes of a designer tree.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String id;
	private String parentid;
	private String text;
	private String longText;
	private String type;
	private Object data;
	private boolean isOpened;
	private List<TreeNode> children;

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLongText() {
		return longText;
	}

	public void setLongText(String longText) {
		this.longText = longText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	/** The child list, null until a child is added. */
	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		for (TreeNode n : nodes) {
			addChild(n);
		}
	}

	/** This node or a descendant with the id, searched at most level levels down (depth first). */
	public TreeNode getTreeNode(String nodeId, int level) {
		if (nodeId == null) {
			return null;
		}
		if (nodeId.equals(id)) {
			return this;
		}
		if (level > 0 && children != null) {
			for (TreeNode c : children) {
				TreeNode found = c.getTreeNode(nodeId, level - 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
