/*
 * Builds a tree of entity and field nodes from one main entity type's metadata. The constructor
 * normalizes the option and fixes the set of allowed entity names once. build() asks
 * buildFldTreeNodes for a flat list in which each kept entity node is followed by its field nodes,
 * then links the list into a tree by parent id. Base-data and multi-base-data fields can also get
 * child nodes for the properties of the type they reference, built through PropTreeBuildHelper.
 * The option object is shared with the caller and is changed during construction.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 构建属性节点
 */
class PropTreeBuilderImpl implements IFormTreeBuilder {

    /**
     * Source of all entities and fields; its name is both the root node id and the parent id given
     * to every entity node.
     */
    private MainEntityType mainType;

    private PropTreeBuildOption option;

    /**
     * Names of the entities whose nodes may be emitted, filled once by initSelectedEntitys and
     * read by PropTreeBuildHelper.canAddEntry; any name added later also widens what build()
     * emits.
     */
    Set<String> selectedEntity = new HashSet<>();

    /**
     * 初始化参数
     */
    private void initParameter() {
        this.initSelectedEntitys();
        // This changes the caller's option object, so an option reused elsewhere also carries
        // LinkEntryType as an invalid class type afterwards.
        option.addInvalidClassTypes(LinkEntryType.class);
    }

    /**
     * Starts from the option's own selected entities. A blank current entity adds every entity.
     * Otherwise the named entity is added, plus its ancestors and/or children as the option asks;
     * an unknown name adds nothing more.
     */
    private void initSelectedEntitys() {
        this.selectedEntity.addAll(this.option.getSelectedEntity());
        if (StringUtils.isBlank(this.option.getCurrentEntity())) {
            this.selectedEntity.addAll(mainType.getAllEntities().keySet());
        } else {
            EntityType entityType =
                this.mainType.getAllEntities().get(this.option.getCurrentEntity());
            if (entityType != null) {
                this.selectedEntity.add(this.option.getCurrentEntity());
                if (this.option.isIncludeParentEntity()) {
                    IDataEntityType parentType = entityType.getParent();
                    // Walks up until getParent returns null, so every ancestor, the main entity
                    // included, is added by name.
                    while (parentType != null) {
                        this.selectedEntity.add(parentType.getName());
                        parentType = parentType.getParent();
                    }
                }
                if (this.option.isIncludeChildEntity()) {
                    if (entityType instanceof MainEntityType) {
                        this.selectedEntity.addAll(mainType.getAllEntities().keySet());
                    } else {
                        // Only direct children match here: an entity whose parent is itself a
                        // child of the current entity is not added.
                        for (EntityType entityTypeLoop : this.mainType.getAllEntities().values()) {
                            if (entityTypeLoop.getParent() != null && StringUtils
                                .equals(entityTypeLoop.getParent().getName(), entityType.getName())) {
                                this.selectedEntity.add(entityTypeLoop.getName());
                            }
                        }
                    }
                }
            }
        }
    }

    public PropTreeBuilderImpl(MainEntityType mainType, PropTreeBuildOption option) {
        this.mainType = mainType;
        this.option = option;
        // A null option falls back to defaults before initParameter, which dereferences it.
        if (this.option == null) {
            this.option = new PropTreeBuildOption();
        }
        // Must run after both fields are set, because initSelectedEntitys reads mainType and
        // option.
        this.initParameter();
    }

    @Override
    public TreeNode build() {
        // Entity nodes carry the main type's name as their parent id, which is not a key in
        // nodeMap, so build() hangs them under this root.
        TreeNode root =
            new TreeNode("", this.mainType.getName(), this.mainType.getDisplayName().toString());
        root.setIsOpened(true);

        List<TreeNode> fldNodes = this.buildFldTreeNodes();
        // The map is filled in full before linking, so a node finds its parent whatever the list
        // order; a duplicate id replaces the earlier entry, and later children then attach to the
        // last node with that id.
        Map<String, TreeNode> nodeMap = new HashMap<>(16);
        for (TreeNode node : fldNodes) {
            nodeMap.put(node.getId(), node);
        }

        for (TreeNode node : fldNodes) {
            TreeNode parentNode = nodeMap.get(node.getParentid());
            if (parentNode == null) {
                // Any node whose parent id is not among the built nodes becomes a root child, and
                // its parent id is rewritten to the root's id.
                node.setParentid(root.getId());
                root.addChild(node);
            } else {
                parentNode.addChild(node);
            }
        }

        return root;
    }

    /**
     * 根据元数据生成树节点
     */
    private List<TreeNode> buildFldTreeNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        for (Map.Entry<String, EntityType> entry : this.mainType.getAllEntities().entrySet()) {
            EntityType entityType = entry.getValue();
            // Entities rejected by the helper, such as those of an invalid class type or outside
            // selectedEntity, give no nodes.
            if (!PropTreeBuildHelper.canAddEntry(entityType, option.getInvalidClassTypes(),
                this.selectedEntity)) {
                continue;
            }

            TreeNode entityNode = this.buildEntityNode(entityType);
            List<TreeNode> entityFldNodes = new ArrayList<>();
            if (this.option.isIncludePKField()) {
                entityFldNodes.addAll(
                    PropTreeBuildHelper.buildPKFieldNode(entityType, entityNode, this.option));
            }

            // Example: with the flag on, an entry named "entryentity" gives the prefix
            // "entryentity" to its base-data keys; the header, or any entity when the flag is off,
            // gives "".
            String bdKeyPrefix =
                this.option.isIncludeEntryEntityAsKeyPrefix() && entityType instanceof EntryType
                    ? entityType.getName() : "";
            // Collection properties other than MulBasedataProp and complex properties other than
            // BasedataProp are skipped; every other simple property goes to buildFieldNode.
            for (IDataEntityProperty property : entityType.getFields().values()) {
                if (property instanceof ICollectionProperty) {
                    if (property instanceof MulBasedataProp) {
                        entityFldNodes.addAll(this.buildMuliBDFieldNode((MulBasedataProp)property,
                            entityNode, bdKeyPrefix));
                    }
                } else if (property instanceof IComplexProperty) {
                    if (property instanceof BasedataProp) {
                        entityFldNodes.addAll(this.buildBDFieldNode((BasedataProp)property,
                            entityNode, bdKeyPrefix));
                    }
                } else if (property instanceof ISimpleProperty) {
                    entityFldNodes.addAll(
                        this.buildFieldNode((ISimpleProperty)property, entityNode, bdKeyPrefix));
                }
            }

            // An entity with no field nodes is dropped, even when its only candidate fields were
            // filtered out.
            if (entityFldNodes.size() > 0) {
                nodes.add(entityNode);
                nodes.addAll(entityFldNodes);
            }
        }

        return nodes;
    }

    /**
     * 构建实体节点
     * 
     * @param entityType
     */
    private TreeNode buildEntityNode(EntityType entityType) {
        String entityNodeId = entityType.getName();
        String entityNodeName = "";
        // The main entity gets the fixed id "billhead" and a localized header label; other
        // entities use their own name and their display name, or "" when it is null.
        if (entityType instanceof MainEntityType) {
            entityNodeName = ResManager.loadKDString("单据头", "PropTreeBuilderImpl_0", "bos-metadata");
            entityNodeId = "billhead";
        } else {
            if (entityType.getDisplayName() != null) {
                entityNodeName = entityType.getDisplayName().toString();
            }
        }
        TreeNode entityNode = new TreeNode(this.mainType.getName(), entityNodeId, entityNodeName);
        entityNode.setIsOpened(true);
        return entityNode;
    }

    /**
     * 构建普通字段
     * 
     * @param property
     * @param entityNode
     * @param bdKeyPrefix
     */
    private List<TreeNode> buildFieldNode(ISimpleProperty property, TreeNode entityNode,
        String bdKeyPrefix) {
        List<TreeNode> nodes = new ArrayList<>();
        // Returns zero or one node. A field with a blank alias is skipped when only physical
        // fields are wanted.
        if (this.option.isOnlyPhysicsField() && StringUtils.isBlank(property.getAlias())) {
            return nodes;
        }
        // The id and seq fields are always left out, whatever the options, case-insensitively.
        if ("id".equalsIgnoreCase(property.getName()) || "seq".equalsIgnoreCase(property.getName())) {
            return nodes;
        }
        if (PropTreeBuildHelper.canAddProperty(property, this.option)) {
            TreeNode node = PropTreeBuildHelper.buildPropNode(property, entityNode, bdKeyPrefix, "",
                this.option.isDynamicText());
            if (this.option.isTestIncludeFiledNumber()) {
                // Test option: a field shown as "Name" whose node id is "fkey" becomes
                // "Name(fkey)".
                node.setText(node.getText() + "(" + node.getId() + ")");
            }
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 构建多基础资料字段
     * 
     * @param muliBDProp
     * @param entityNode
     * @param keyPrefix
     */
    private List<TreeNode> buildMuliBDFieldNode(MulBasedataProp muliBDProp, TreeNode entityNode,
        String keyPrefix) {
        List<TreeNode> nodes = new ArrayList<>();

        // matched records whether the field itself passes the filter. The node is still built so
        // it can hold reference children, and it is kept if either is true.
        boolean matched = PropTreeBuildHelper.canAddProperty(muliBDProp, this.option);
        TreeNode fldNode = PropTreeBuildHelper.buildPropNode(muliBDProp, entityNode, keyPrefix, "",
            this.option.isDynamicText());

        // Without a referenced base property or its type, nothing is returned, even when the field
        // matched.
        if (muliBDProp.getRefBaseProp() == null
            || muliBDProp.getRefBaseProp().getComplexType() == null) {
            return nodes;
        }
        if (this.option.isIncludeBDRefProp()) {
            MainEntityType bdType =
                (MainEntityType)muliBDProp.getRefBaseProp().getComplexType();
            // refMulType is read from the metadata cache by base entity id and is used only by the
            // name/number filter below.
            BasedataEntityType refMulType = (BasedataEntityType)EntityMetadataCache
                .getDataEntityType(muliBDProp.getBaseEntityId());
            // Example: field "mulfld" in entry "entryentity" gives "entryentity.mulfld"; with no
            // prefix it gives "mulfld".
            String refKeyPrefix = StringUtils.isBlank(keyPrefix) ? muliBDProp.getName()
                : keyPrefix + "." + muliBDProp.getName();

            // 构造树节点
            List<TreeNode> refNodes =
                PropTreeBuildHelper.buildRefBaseDataTypeNodes(bdType, fldNode, refKeyPrefix,
                    muliBDProp.getDisplayName().toString(), this.option);
            if (refNodes.size() > 0) {
                if (matched && this.option.isIncludeBDPropPK()) {
                    // The primary key node is appended after the reference nodes here. Its text
                    // comes from a localized pattern that joins the field text and the key node
                    // id.
                    TreeNode idNode = PropTreeBuildHelper.buildPropNode(bdType.getPrimaryKey(),
                        fldNode, refKeyPrefix, muliBDProp.getDisplayName().toString(),
                        this.option.isDynamicText());
                    idNode.setText(String.format(
                        ResManager.loadKDString("%1$s.内码(%2$s)", "PropTreeBuilderImpl_2",
                            "bos-metadata"),
                        fldNode.getText(), idNode.getId()));
                    refNodes.add(idNode);
                }
                // Keeps a node only when the last dot-separated part of its id equals the
                // referenced type's name or number property. Example: "mulfld.name" survives if
                // "name" is the name property. This runs after the key node is added, so that node
                // is removed too unless its last part matches.
                if (this.option.isSpecialTreatmentMulBDProp()) {
                    Iterator<TreeNode> refPropNodeItertor = refNodes.iterator();
                    while (refPropNodeItertor.hasNext()) {
                        TreeNode refPropNode = refPropNodeItertor.next();
                        String[] ids = refPropNode.getId().split("\\.");
                        int length = ids.length;
                        if (ids[length - 1].equals(refMulType.getNameProperty())
                            || ids[length - 1].equals(refMulType.getNumberProperty())) {
                            continue;
                        } else {
                            refPropNodeItertor.remove();
                        }
                    }
                }
                fldNode.addChildren(refNodes);
            }
        }
        if (this.option.isTestIncludeFiledNumber()) {
            fldNode.setText(fldNode.getText() + "(" + fldNode.getId() + ")");
        }
        if (matched
            || (fldNode.getChildren() != null && !fldNode.getChildren().isEmpty()))
            nodes.add(fldNode);
        return nodes;
    }

    /**
     * 构建基础资料字段
     * 
     * @param bdProp
     * @param entityNode
     * @param keyPrefix
     */
    private List<TreeNode> buildBDFieldNode(BasedataProp bdProp, TreeNode entityNode,
        String keyPrefix) {
        List<TreeNode> nodes = new ArrayList<>();

        boolean matched = PropTreeBuildHelper.canAddProperty(bdProp, this.option);
        TreeNode fldNode = PropTreeBuildHelper.buildPropNode(bdProp, entityNode, keyPrefix, "",
            this.option.isDynamicText());

        MainEntityType bdType = null;
        // With the master option, the referenced type comes from getMasterIdEntityType; otherwise
        // the property's own complex type is used.
        if ((Object)bdProp instanceof MasterBasedataProp && this.option.isIncludeAllMasterProps())
            bdType = this.getMasterIdEntityType(bdProp.getBaseEntityId());
        else
            bdType = (MainEntityType)bdProp.getComplexType();

        if (this.option.isIncludeBDRefProp()) {
            String refKeyPrefix = StringUtils.isBlank(keyPrefix) ? bdProp.getName()
                : keyPrefix + "." + bdProp.getName();
            // Display name falls back from the property's display name to the referenced type's
            // display name, then to the property name.
            String displayName = bdProp.getName();
            if (bdProp.getDisplayName() != null) {
                displayName = bdProp.getDisplayName().toString();
            } else if (bdType.getDisplayName() != null) {
                displayName = bdType.getDisplayName().toString();
            }
            // 构造树节点
            List<TreeNode> refNodes =
                PropTreeBuildHelper.buildRefBaseDataTypeNodes(bdType, fldNode, refKeyPrefix,
                    displayName, this.option);
            if (refNodes.size() > 0) {
                if (matched && this.option.isIncludeBDPropPK()) {
                    TreeNode idNode = PropTreeBuildHelper.buildPropNode(bdType.getPrimaryKey(),
                        fldNode, refKeyPrefix, displayName, this.option.isDynamicText());
                    idNode.setText(String.format(
                        ResManager.loadKDString("%1$s.内码(%2$s)", "PropTreeBuilderImpl_2",
                            "bos-metadata"),
                        fldNode.getText(), idNode.getId()));
                    // Unlike the multi-base-data case, the key node is added to fldNode first,
                    // before the reference nodes.
                    fldNode.addChild(idNode);
                }
                fldNode.addChildren(refNodes);
            }
        }
        if (this.option.isTestIncludeFiledNumber()) {
            fldNode.setText(fldNode.getText() + "(" + fldNode.getId() + ")");
        }
        // A filtered-out field still appears when it has reference children, so those remain
        // reachable.
        if (matched
            || (fldNode.getChildren() != null && !fldNode.getChildren().isEmpty()))
            nodes.add(fldNode);
        return nodes;
    }

    private MainEntityType getMasterIdEntityType(String number) {
        // Works on a clone of the cached type, not directly on the instance the cache returned.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(number);
        MainEntityType entityType = null;
        try {
            entityType = (MainEntityType)dataEntityType.clone();
        } catch (CloneNotSupportedException e) {
            // The checked clone failure is rethrown unchecked as a KDException with the bOS error
            // code.
            throw new KDException(e, BosErrorCode.bOS, new Object[] {e.getMessage()});
        }
        // Every base-data field, and the base property inside every multi-base-data field, gets
        // its complex type replaced by getSubEntityType called with an empty list; fields with no
        // complex type keep theirs.
        for (IDataEntityProperty refProp : entityType.getFields().values()) {
            if (refProp instanceof MulBasedataProp) {
                IComplexProperty refBaseProp = ((MulBasedataProp)refProp).getRefBaseProp();
                if (refBaseProp instanceof BasedataProp
                    && refBaseProp.getComplexType() != null) {
                    MainEntityType complexType =
                        (MainEntityType)refBaseProp.getComplexType();
                    ((BasedataProp)refBaseProp)
                        .setComplexType(complexType.getSubEntityType(new ArrayList<>(0)));
                }
            } else if (refProp instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp)refProp;
                if (basedataProp.getComplexType() != null) {
                    MainEntityType complexType =
                        (MainEntityType)basedataProp.getComplexType();
                    basedataProp
                        .setComplexType(complexType.getSubEntityType(new ArrayList<>(0)));
                }
            }
        }
        return entityType;
    }
}
