/*
 * The versions that make up one metadata: the base nodes of its inheritance chain, linked child to
 * parent by parent id, and the extension nodes attached to them. The root is the top ancestor (the
 * node without a parent id); when a parent id names no node of the chain, or the chain does not
 * end in exactly one root, the tree is broken, nothing is linked and getRootNode gives null.
 * Base nodes are kept root first, down the chain.
 */
package kd.bos.metadata.dao;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class MetadataTree {

	private final Map<String, MetadataNode> nodes = new LinkedHashMap<>();
	private final Map<String, ExtMetadataNode> extNodes = new LinkedHashMap<>();
	private MetadataNode rootNode;

	public MetadataTree(List<MetadataNode> nodeList) {
		Map<String, MetadataNode> byId = new LinkedHashMap<>();
		for (MetadataNode node : nodeList) {
			byId.put(node.getId(), node);
		}
		MetadataNode root = null;
		boolean broken = false;
		for (MetadataNode node : byId.values()) {
			String parentId = node.getParentId();
			if (StringUtils.isBlank(parentId) || parentId.equals(node.getId())) {
				broken |= root != null;
				root = node;
			} else if (!byId.containsKey(parentId)) {
				broken = true;
			}
		}
		if (root == null || broken) {
			nodes.putAll(byId);
			return;
		}
		for (MetadataNode node : byId.values()) {
			if (node != root) {
				node.setParentNode(byId.get(node.getParentId()));
			}
		}
		for (MetadataNode node = root; node != null && !nodes.containsKey(node.getId()); node = node.getChildNode()) {
			nodes.put(node.getId(), node);
		}
		if (nodes.size() == byId.size()) {
			rootNode = root;
		} else {
			nodes.putAll(byId);
		}
	}

	public MetadataNode getRootNode() {
		return rootNode;
	}

	public MetadataNode getNode(String id) {
		return nodes.get(id);
	}

	public ExtMetadataNode getExtNode(String id) {
		return extNodes.get(id);
	}

	public Map<String, MetadataNode> getNodes() {
		return nodes;
	}

	public Map<String, ExtMetadataNode> getExtNodes() {
		return extNodes;
	}

	public HashSet<String> getNodeIds() {
		return new HashSet<>(nodes.keySet());
	}

	public HashSet<String> getExtendNodeIds() {
		return new HashSet<>(extNodes.keySet());
	}

	/**
	 * Each extension goes under its parent: an extension of the list, else a base node, else the
	 * node of the master it extends. All extensions are indexed first, so the list order does not
	 * matter.
	 */
	public void fillExtends(List<ExtMetadataNode> list) {
		for (ExtMetadataNode node : list) {
			extNodes.put(node.getId(), node);
		}
		for (ExtMetadataNode node : list) {
			MetadataNode parent = StringUtils.isBlank(node.getParentId()) ? null : extNodes.get(node.getParentId());
			if (parent == null) {
				parent = nodes.get(node.getParentId());
			}
			if (parent == null) {
				parent = nodes.get(node.getMasterId());
			}
			if (parent != null && parent != node) {
				parent.getExtendNodes().add(node);
			}
		}
	}
}
