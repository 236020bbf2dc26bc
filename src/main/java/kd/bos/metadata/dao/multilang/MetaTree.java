/*
 * Indexes a list of MetaNodes by id, treats the first as root and links each node to a parent
 * found in the same list. fillExtends then attaches extension nodes under base or extension
 * parents.
 */
package kd.bos.metadata.dao.multilang;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class MetaTree {

	private final MetaNode metaNode;

	public MetaNode getMetaNode() {
		return metaNode;
	}

	private final Map<String, MetaNode> mapNode;

	private final Map<String, MetaNode> extMapNode;

	/**
	 * The list must not be empty. For duplicate ids the last node wins, and a parent id missing
	 * from the list leaves parentNode unset.
	 */
	public MetaTree(List<MetaNode> nodes) {
		this.mapNode = new HashMap<>(16);
		this.extMapNode = new HashMap<>(16);
		this.metaNode = nodes.get(0);
		for (MetaNode node : nodes) {
			this.mapNode.put(node.getId(), node);
		}
		for (MetaNode node : nodes) {
			if (StringUtils.isNotBlank(node.getParentId())) {
				MetaNode parentNode = this.mapNode.get(node.getParentId());
				if (parentNode != null) {
					node.setParentNode(parentNode);
				}
			}
		}
	}

	/**
	 * Returns a copy, so callers may change it without touching the tree.
	 */
	public HashSet<String> getNodeIds() {
		return new HashSet<>(this.mapNode.keySet());
	}

	/**
	 * All extension ids are indexed before any linking, so an extension may come before its parent
	 * in the list. Base nodes are searched first, and a node whose parent is found nowhere is
	 * attached to nothing.
	 */
	public void fillExtends(List<MetaNode> nodes) {
		for (MetaNode node : nodes) {
			this.extMapNode.put(node.getId(), node);
		}
		for (MetaNode node : nodes) {
			if (StringUtils.isBlank(node.getParentId())) {
				continue;
			}
			MetaNode parentNode = this.mapNode.get(node.getParentId());
			if (parentNode == null) {
				parentNode = this.extMapNode.get(node.getParentId());
			}
			if (parentNode != null) {
				parentNode.getExtendNodes().add(node);
			}
		}
	}

}
