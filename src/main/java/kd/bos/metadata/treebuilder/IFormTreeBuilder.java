/*
 * A designer tree builder: gets its metadata and option in the constructor and returns the root
 * node of the tree it builds.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.entity.tree.TreeNode;

public interface IFormTreeBuilder {
    TreeNode build();
}
