/*
 * Node and filter helpers shared by the runtime property tree and the entity field tree. A
 * property node's id is its property path (keyPrefix.name), its text the caption path
 * (parentText.caption), or the path itself when dynamic text is asked for; the type is the
 * property's class name. Filters: invalid class types exclude, a non-empty matched set must
 * contain a supertype, and compatible product mode hides what the single-org context hides.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.tree.TreeNode;

class PropTreeBuildHelper {

    private static final String BOS_METADATA = "bos-metadata";

    /**
     * An entity qualifies when its class is not invalid and its name is among the selected ones.
     */
    static boolean canAddEntry(EntityType entityType, Set<Class<?>> invalidClassTypes, Set<String> selectedEntity) {
        if (BuildHelper.isAssignableFrom(invalidClassTypes, entityType.getClass())) {
            return false;
        }
        return selectedEntity.contains(entityType.getName());
    }

    static boolean canAddProperty(IDataEntityProperty property, PropTreeBuildOption option) {
        if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), property.getClass())) {
            return false;
        }
        if (!option.getMatchedClassTypes().isEmpty()
                && !BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), property.getClass())) {
            return false;
        }
        return !option.isCompatibleProductMode() || !SingleOrgContextHelper.isFieldNeedHide(property);
    }

    /**
     * The primary key node of an entity: "id" for the main entity, "entry.id" plus "entry.seq" (when
     * the entry has a seq property) for an entry. None when the type has no primary key.
     */
    static List<TreeNode> buildPKFieldNode(EntityType entityType, TreeNode parentNode, PropTreeBuildOption option) {
        List<TreeNode> nodes = new ArrayList<>(2);
        ISimpleProperty pk = entityType.getPrimaryKey();
        if (pk == null) {
            return nodes;
        }
        if (entityType instanceof MainEntityType) {
            String text = ResManager.loadKDString("内码", "PropTreeBuildHelper_4", BOS_METADATA);
            nodes.add(node(parentNode, pk.getName(), text, pk, option.isDynamicText()));
            return nodes;
        }
        String caption = caption(entityType);
        String id = entityType.getName() + "." + pk.getName();
        String text = String.format(ResManager.loadKDString("%s.内码", "PropTreeBuildHelper_5", BOS_METADATA), caption);
        nodes.add(node(parentNode, id, text, pk, option.isDynamicText()));
        IDataEntityProperty seq = entityType.getProperties().get("seq");
        if (seq != null) {
            text = String.format(ResManager.loadKDString("%s.序号", "PropTreeBuildHelper_6", BOS_METADATA), caption);
            nodes.add(node(parentNode, entityType.getName() + ".seq", text, seq, option.isDynamicText()));
        }
        return nodes;
    }

    static TreeNode buildPropNode(IDataEntityProperty property, TreeNode parentNode, String keyPrefix,
            String parentText, boolean dynamicText) {
        String id = StringUtils.isBlank(keyPrefix) ? property.getName() : keyPrefix + "." + property.getName();
        String text = StringUtils.isBlank(parentText) ? caption(property) : parentText + "." + caption(property);
        return node(parentNode, id, text, property, dynamicText);
    }

    /**
     * One node per field of a referenced base-data type, below parentNode: its simple and base-data
     * fields that pass canAddProperty; the primary key (which callers add themselves) and
     * multi-value fields are left out. Returns a new list the caller may change.
     */
    static List<TreeNode> buildRefBaseDataTypeNodes(MainEntityType bdType, TreeNode parentNode, String keyPrefix,
            String caption, PropTreeBuildOption option) {
        List<TreeNode> nodes = new ArrayList<>();
        if (bdType == null) {
            return nodes;
        }
        ISimpleProperty pk = bdType.getPrimaryKey();
        for (IDataEntityProperty property : bdType.getFields().values()) {
            if (property == pk || property instanceof ICollectionProperty || !canAddProperty(property, option)) {
                continue;
            }
            nodes.add(buildPropNode(property, parentNode, keyPrefix, caption, option.isDynamicText()));
        }
        return nodes;
    }

    private static TreeNode node(TreeNode parentNode, String id, String text, IDataEntityProperty property,
            boolean dynamicText) {
        TreeNode node = new TreeNode(parentNode.getId(), id, dynamicText ? id : text);
        node.setLongText(text);
        node.setType(property.getClass().getSimpleName());
        return node;
    }

    private static String caption(IMetadata metadata) {
        String text = metadata.getDisplayName() == null ? null : metadata.getDisplayName().toString();
        return StringUtils.isBlank(text) ? metadata.getName() : text;
    }
}
