/*
 * The entity field tree of the print designer. Print controls bind a data source (the entity key:
 * the main entity's key for the header, the entry key for an entry) and a field relative to it
 * (PrintMetadata.getBindFields), so this takes the entity field tree and makes each entity node's
 * id its data source name and each direct child's id relative to it ("entry.seq" becomes "seq").
 * The root, which the field tree keys by the main entity key, is keyed by the main entity id
 * instead, so that key is free for the header node.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;

class PrintEntityFieldTreeBuilderImpl implements IFormTreeBuilder {

    private static final String HEAD_NODE_ID = "_headNode_";

    private final EntityMetadata entityMetadata;

    private final EntityFieldTreeBuildOption option;

    public PrintEntityFieldTreeBuilderImpl(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option) {
        this.entityMetadata = entityMetadata;
        this.option = option;
    }

    @Override
    public TreeNode build() {
        TreeNode root = new EntityFieldTreeBuilderImpl(entityMetadata, option).build();
        MainEntity rootEntity = entityMetadata.getRootEntity();
        root.setId(rootEntity.getId());
        if (root.getChildren() == null) {
            return root;
        }
        for (TreeNode entityNode : root.getChildren()) {
            entityNode.setParentid(root.getId());
            if (HEAD_NODE_ID.equals(entityNode.getId())) {
                entityNode.setId(rootEntity.getKey());
            }
            if (entityNode.getChildren() == null) {
                continue;
            }
            String prefix = entityNode.getId() + ".";
            for (TreeNode fieldNode : entityNode.getChildren()) {
                fieldNode.setParentid(entityNode.getId());
                if (fieldNode.getId().startsWith(prefix)) {
                    fieldNode.setId(fieldNode.getId().substring(prefix.length()));
                }
            }
        }
        return root;
    }
}
