/*
 * Builds a TreeNode hierarchy for an entity's metadata. The root node stands for the bill. Under
 * it are one node per entity (header, entry or sub-entry), and under each entity its field nodes,
 * optionally with the properties of referenced basedata expanded beneath them. The constructor
 * fixes which entities qualify (matchedEntitys, includeHead) from the option. build() then walks
 * the entities, filtering them with canAddEntry and their fields with canAddField. Field longText
 * is prefixed with the owning entry's name; header fields get no prefix. The filter state is
 * computed once, so one builder serves one option.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * 单据实体属性树构建器
 * 
 */
class EntityFieldTreeBuilderImpl implements IFormTreeBuilder {
	/**
	 * 实体元数据
	 */
	private EntityMetadata entityMetadata;

	/**
	 * 单据根对象
	 */
	private MainEntity rootEntity;

	/**
	 * 树化参数
	 */
	private EntityFieldTreeBuildOption option;

	/**
	 * 是否包含单据表头
	 */
	private boolean includeHead = true;

	/**
	 * 匹配的实体
	 */
	private Set<String> matchedEntitys = new HashSet<String>();

	/**
	 * 初始化树化参数
	 */
	private void initParameter() {
		// When no current entity is set, matchedEntitys stays empty and canAddEntry admits every
		// entry. For a SubEntryEntity, the parent entry is matched only with includeParentEntity,
		// and includeHead keeps its default true. For any other entity, the header is kept only if
		// parents are requested or the current entity is the main one. Example: current entry E
		// with includeParentEntity false gives includeHead false and matched {E}.
		if (StringUtils.isNotBlank(option.getCurrentEntity())) {
			matchedEntitys.add(option.getCurrentEntity());
			// If the id is not found, only the id itself is matched and includeHead stays true.
			EntityItem<?> currItem = entityMetadata.getItemById(option.getCurrentEntity());
			if (currItem != null) {
				boolean includeParentEntity = option.isIncludeParentEntity();
				if (currItem instanceof SubEntryEntity) {
					if (includeParentEntity) {
						matchedEntitys.add(currItem.getParentId());
					}
				} else {
					includeHead = includeParentEntity || currItem instanceof MainEntity;
				}

				// Only direct children are added, those whose parentId equals the current id;
				// grandchildren are not followed.
				if (option.isIncludeChildEntity()) {
					for (EntityItem<?> item : entityMetadata.getEntitys()) {
						if (StringUtils.equals(currItem.getId(), item.getParentId())) {
							matchedEntitys.add(item.getId());
						}
					}
				}
			}
		}
	}

	/**
	 * The metadata is indexed before initParameter runs, since that method looks entities up by
	 * id. A null option falls back to a default EntityFieldTreeBuildOption, so option is never
	 * null afterwards.
	 */
	public EntityFieldTreeBuilderImpl(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option) {
		this.entityMetadata = entityMetadata;
		this.entityMetadata.createIndex();
		this.rootEntity = this.entityMetadata.getRootEntity();
		this.option = option;
		if (this.option == null) {
			this.option = new EntityFieldTreeBuildOption();
		}
		initParameter();
	}

	/**
	 * 树化实体元数据
	 */
	public TreeNode build() {
		TreeNode root = buildRootNode();

		// The main entity is gated only by includeHead and isIncludeMainEntity, never by
		// canAddEntry. Other entities also need onlyBillHead off and a match. An entity node that
		// ends up with no children is dropped, so an entry whose fields were all filtered out does
		// not appear.
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			if (entity instanceof MainEntity) {
				if (includeHead && option.isIncludeMainEntity()) {
					TreeNode entityNode = buildEntityAndFields(entity);
					if (entityNode != null && entityNode.getChildren() != null && !entityNode.getChildren().isEmpty()) {
						root.addChild(entityNode);
					}
				}
			} else if (!option.isOnlyBillHead() && canAddEntry(entity)) {
				TreeNode entityNode = buildEntityAndFields(entity);
				if (entityNode != null && entityNode.getChildren() != null && !entityNode.getChildren().isEmpty()) {
					root.addChild(entityNode);
				}
			}
		}
		return root;
	}

	/**
	 * 构建根节点
	 */
	private TreeNode buildRootNode() {
		// The root's key becomes the parentid of every entity node. longText is set only when a
		// name exists.
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId(this.rootEntity.getKey());
		root.setIsOpened(true);
		root.setData(rootEntity.getId());
		if (rootEntity.getName() == null) {
			root.setText(this.rootEntity.getKey());
		} else {
			root.setText(this.rootEntity.getName().toString());
			root.setLongText(root.getText());
		}
		return root;
	}

	/**
	 * 构建实体节点
	 * 
	 * @param entity
	 */
	private TreeNode buildEntityNode(Entity<?, ?> entity) {
		TreeNode entityNode = new TreeNode();
		entityNode.setIsOpened(true);
		// The header node always gets the fixed id "_headNode_" and the root entity id as data,
		// whatever header entity is passed.
		if (entity instanceof MainEntity) {
			entityNode.setParentid(this.rootEntity.getKey());
			entityNode.setId("_headNode_");
			entityNode.setData(this.rootEntity.getId());
			entityNode.setText(
					ResManager.loadKDString("单据头", "EntityFieldTreeBuilderImpl_0", "bos-metadata", new Object[0]));
			entityNode.setLongText(entityNode.getText());
		} else {
			entityNode.setParentid(this.rootEntity.getKey());
			entityNode.setId(entity.getKey());
			entityNode.setData(entity.getId());
			// Text gets a localized entry or sub-entry suffix, while longText keeps the plain
			// name. Example: an entry named "Details" shows "Details(单据体)" with longText
			// "Details".
			String entityTypeName = (entity instanceof SubEntryEntity)
					? ResManager.loadKDString("(子单据体)", "EntityFieldTreeBuilderImpl_1", "bos-metadata", new Object[0])
					: ResManager.loadKDString("(单据体)", "EntityFieldTreeBuilderImpl_2", "bos-metadata", new Object[0]);
			if (entity.getName() == null) {
				entityNode.setText(entity.getKey() + entityTypeName);
			} else {
				entityNode.setText(entity.getName().toString() + entityTypeName);
			}
			entityNode.setLongText(entity.getName() == null ? entity.getKey() : entity.getName().toString());
		}
		return entityNode;
	}

	/**
	 * 构建属性列表
	 * 
	 * @param entity
	 */
	private TreeNode buildEntityAndFields(Entity<?, ?> entity) {
		TreeNode entityNode = buildEntityNode(entity);
		// entityText stays null for the header, so header fields get no prefix. For entries it is
		// the entry name, giving longText such as "Details.Amount".
		String entityText = null;
		if (!(entity instanceof MainEntity)) {
			entityText = entity.getName() == null ? entity.getKey() : entity.getName().toString();
		}

		// Primary key and sequence nodes are added before the fields, so they come first among the
		// children.
		if (option.isIncludePKField()) {
			entityNode.addChildren(buildPKFieldNode(entity, entityNode));
		}

		// Non-Field items are skipped. MulBasedataField is tested before BasedataField. A
		// MasterIdField is treated as basedata only when getMasterIdType() is 2. Everything else
		// becomes a plain field node.
		for (EntityItem<?> entityItem : entity.getItems()) {
			if (entityItem instanceof Field) {
				if (canAddField((Field<?>) entityItem)) {
					if (entityItem instanceof MulBasedataField) {
						TreeNode muliBDFldNode = buildMuliBaseFieldNode((MulBasedataField) entityItem, entityNode,
								entityText);
						if (muliBDFldNode != null) {
							entityNode.addChild(muliBDFldNode);
						}
					} else if (entityItem instanceof BasedataField) {
						TreeNode bdFldNode = buildBaseFieldNode((AbstractBasedataField<?>) entityItem, entityNode,
								entityText);
						if (bdFldNode != null) {
							entityNode.addChild(bdFldNode);
						}
					} else if (entityItem instanceof MasterIdField
							&& ((MasterIdField) entityItem).getMasterIdType() == 2) {
						TreeNode bdFldNode = buildBaseFieldNode((AbstractBasedataField<?>) entityItem, entityNode,
								entityText);
						if (bdFldNode != null) {
							entityNode.addChild(bdFldNode);
						}
					} else {
						// With outKey off, a field yields one node. With outKey on, it is replaced
						// by the nodes the field itself reports through createEntityTreeNodes.
						if (!option.isOutKey()) {
							entityNode.addChild(buildFieldNode((Field<?>) entityItem, entityNode, entityText));
						} else {
							List<TreeNode> childNodes = this.buildPropNodes((Field<?>) entityItem, entityNode,
									entityText);
							for (TreeNode node : childNodes) {
								entityNode.addChild(node);
							}
						}
					}
				}
			}
		}

		return entityNode;
	}

	/**
	 * 构建基础资料属性
	 * 
	 * @param bdField
	 */
	private TreeNode buildBaseFieldNode(AbstractBasedataField<?> bdField, TreeNode parentNode, String parentText) {
		TreeNode bdFieldNode = null;
		bdFieldNode = buildFieldNode(bdField, parentNode, parentText);

		// capPreFix is the caption prefix for the reference nodes: the field name, or its key when
		// unnamed. The plain field node is returned unchanged when reference properties are off,
		// the base entity id is blank, or no entity number is found for it.
		String capPreFix = bdField.getName() == null ? bdField.getKey() : bdField.getName().toString();
		if (this.option.isIncludeBDRefProp()) {
			String refBaseEntityId = bdField.getBaseEntityId();
			if (StringUtils.isBlank(refBaseEntityId)) {
				return bdFieldNode;
			}

			String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
			if (refBaseEntityNumber == null) {
				return bdFieldNode;
			}
			if (bdFieldNode == null) {
				bdFieldNode = buildFieldNode(bdField, parentNode, parentText);
			}

			BasedataEntityType dt = null;
			// A MasterIdField with includeAllMasterProps loads the full basedata type and relabels
			// the node with that type's display name, plus "(key)" under outTextWithKey. Otherwise
			// only the subtype limited to the field's runtime reference properties is loaded.
			if (bdField instanceof MasterIdField && this.option.isIncludeAllMasterProps()) {
				dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(refBaseEntityNumber);

				capPreFix = dt.getDisplayName() == null ? capPreFix : dt.getDisplayName().toString();
				if (this.option.isOutTextWithKey()) {
					bdFieldNode.setText(capPreFix + "(" + bdField.getKey() + ")");
				} else {
					bdFieldNode.setText(capPreFix);
				}
			} else {
				dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,
						bdField.getRuntimeRefProps());
			}

			List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(dt, bdFieldNode,
					bdField.getKey(), capPreFix, this.option);
			// If no reference properties come back, the field stays a leaf, without even an id
			// child.
			if (refPropNodes.isEmpty()) {
				return bdFieldNode;
			}

			// 构建id属性
			TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode, bdField.getKey(), "",
					option.isDynamicText());
			// The id child's text combines the caption prefix with the node id. It is added before
			// the reference nodes, so it is listed first.
			idNode.setText(String.format(ResManager.loadKDString("%1$s.内码(%2$s)", "EntityFieldTreeBuilderImpl_5",
					"bos-metadata", new Object[0]), capPreFix, idNode.getId()));
			String longText = idNode.getText();
			if (StringUtils.isNotBlank(parentText)) {
				longText = parentText + "." + longText;
			}
			idNode.setLongText(longText);
			bdFieldNode.addChild(idNode);

			// Only longText is rewritten here, prefixing the entry name when there is one. The
			// text set by PropTreeBuildHelper is kept.
			for (TreeNode refPropNode : refPropNodes) {
				String text = refPropNode.getText();
				if (StringUtils.isNotBlank(parentText)) {
					refPropNode.setLongText(parentText + "." + text);
				} else {
					refPropNode.setLongText(text);
				}
			}
			bdFieldNode.addChildren(refPropNodes);
		}
		return bdFieldNode;
	}

	/**
	 * 构建多选基础资料属性
	 * 
	 * @param muliBDField
	 */
	private TreeNode buildMuliBaseFieldNode(MulBasedataField muliBDField, TreeNode parentNode, String parentText) {
		// Works like buildBaseFieldNode with these differences. It always loads the subtype from
		// the runtime reference properties. It uses the field name as the caption. Its id node is
		// appended at the end of the list, and its text carries no id.
		TreeNode bdFieldNode = null;
		bdFieldNode = buildFieldNode(muliBDField, parentNode, parentText);

		if (this.option.isIncludeBDRefProp()) {
			String refBaseEntityId = muliBDField.getBaseEntityId();
			if (StringUtils.isBlank(refBaseEntityId)) {
				return bdFieldNode;
			}

			String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
			if (refBaseEntityNumber == null) {
				return bdFieldNode;
			}
			if (bdFieldNode == null) {
				bdFieldNode = buildFieldNode(muliBDField, parentNode, parentText);
			}

			BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,
					muliBDField.getRuntimeRefProps());
			List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes(dt, bdFieldNode,
					muliBDField.getKey(),
					muliBDField.getName() == null ? muliBDField.getKey() : muliBDField.getName().toString(),
					this.option);
			if (refPropNodes.isEmpty()) {
				return bdFieldNode;
			}

			// 构建id属性
			TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode, muliBDField.getKey(),
					"", option.isDynamicText());
			idNode.setText(String.format(
					ResManager.loadKDString("%s.内码", "EntityFieldTreeBuilderImpl_6", "bos-metadata", new Object[0]),
					muliBDField.getName() == null ? muliBDField.getKey() : muliBDField.getName().toString()));
			refPropNodes.add(idNode);

			for (Iterator<TreeNode> refPropNodeItertor = refPropNodes.iterator(); refPropNodeItertor.hasNext();) {
				TreeNode refPropNode = refPropNodeItertor.next();
				String text = refPropNode.getText();
				if (StringUtils.isNotBlank(parentText)) {
					refPropNode.setLongText(parentText + "." + text);
				} else {
					refPropNode.setLongText(text);
				}
				// Under special treatment, a node survives only if the last dot-separated segment
				// of its id equals the type's name or number property. The id node appended above
				// is subject to this too. Removal goes through the iterator so the loop can keep
				// running over the same list.
				if (this.option.isSpecialTreatmentMulBDProp()) {
					String[] ids = refPropNode.getId().split("\\.");
					int length = ids.length;
					if (!ids[length - 1].equals(dt.getNameProperty())
							&& !ids[length - 1].equals(dt.getNumberProperty())) {
						refPropNodeItertor.remove();
					}
				}
			}
			bdFieldNode.addChildren(refPropNodes);
		}
		return bdFieldNode;
	}

	/**
	 * 构建主键属性节点
	 * 
	 * @param parentNode
	 */
	private List<TreeNode> buildPKFieldNode(Entity<?, ?> entity, TreeNode parentNode) {
		// Entries get key "<entryKey>.id" and bills get "id". Entries also get a "<entryKey>.seq"
		// node, whose text never carries the key suffix. Example: entry key "entryentity" yields
		// "entryentity.id" and "entryentity.seq".
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		if ((entity instanceof EntryEntity) || (entity instanceof BillEntity)) {
			String key = (entity instanceof EntryEntity) ? entity.getKey() + ".id" : "id";
			String name = (entity instanceof MainEntity)
					? ResManager.loadKDString("内码", "PropTreeBuildHelper_4", "bos-metadata", new Object[0])
					: String.format(
							ResManager.loadKDString("%s.内码", "EntityFieldTreeBuilderImpl_6", "bos-metadata",
									new Object[0]),
							entity.getName() == null ? entity.getKey() : entity.getName().toString());
			if (option.isOutTextWithKey()) {
				name = name + "(" + key + ")";
			}
			TreeNode idNode = new TreeNode(parentNode.getId(), key, name);
			nodes.add(idNode);
		}
		if (entity instanceof EntryEntity) {
			TreeNode seqNode = new TreeNode(parentNode.getId(), entity.getKey() + ".seq",
					String.format(
							ResManager.loadKDString("%s.序号", "EntityFieldTreeBuilderImpl_7", "bos-metadata",
									new Object[0]),
							entity.getName() == null ? entity.getKey() : entity.getName().toString()));
			nodes.add(seqNode);
		}
		return nodes;
	}

	/**
	 * 构建属性节点
	 * 
	 * @param field
	 * @param parentNode
	 */
	private TreeNode buildFieldNode(Field<?> field, TreeNode parentNode, String parentText) {
		TreeNode node = new TreeNode();
		node.setParentid(parentNode.getId());
		// The id is the key under outKey and the field id otherwise, while data is always the
		// field id. The type is the field's simple class name. An unnamed field gets empty text
		// even when outTextWithKey is on.
		node.setId((option.isOutKey()) ? field.getKey() : field.getId());
		node.setData(field.getId());
		node.setType(field.getClass().getSimpleName());
		if (option.isOutTextWithKey()) {
			node.setText((field.getName() == null) ? ""
					: (field.getName().toString() + "(" + field.getKey() + ")"));
		} else {
			node.setText((field.getName() == null) ? "" : field.getName().toString());
		}
		String longText = node.getText();
		if (StringUtils.isNotBlank(parentText)) {
			longText = parentText + "." + longText;
		}
		node.setLongText(longText);
		return node;
	}

	/**
	 * 构建属性下级节点
	 * 
	 * @param field
	 * @param parentNode
	 */
	private List<TreeNode> buildPropNodes(Field<?> field, TreeNode parentNode, String parentText) {
		List<TreeNode> nodes = new ArrayList<TreeNode>(10);
		// Each returned map supplies Id, Name and Type. The Id serves as both node id and data.
		List<Map<String, Object>> items = field.createEntityTreeNodes(true, 2, false);
		for (Map<String, Object> item : items) {
			String key = (String) item.get("Id");
			String name = (String) item.get("Name");
			TreeNode node = new TreeNode();
			node.setParentid(parentNode.getId());
			node.setId(key);
			node.setData(key);
			node.setType((String) item.get("Type"));
			if (option.isOutTextWithKey()) {
				node.setText(name + "(" + key + ")");
			} else {
				node.setText(name);
			}
			String longText = node.getText();
			if (StringUtils.isNotBlank(parentText)) {
				longText = parentText + "." + longText;
			}
			node.setLongText(longText);

			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * 是否可以添加实体节点
	 * 
	 * @param entity
	 */
	private boolean canAddEntry(Entity<?, ?> entity) {
		// An entity matches by either its id or its key, since the current entity option may hold
		// either.
		if (!this.matchedEntitys.isEmpty()) {
			return this.matchedEntitys.contains(entity.getId()) || this.matchedEntitys.contains(entity.getKey());
		}
		return true;
	}

	/**
	 * 是否可以添加字段
	 * 
	 * @param field
	 */
	private boolean canAddField(Field<?> field) {
		// The invalid class types win over the matched ones. An empty matched list means no type
		// restriction.
		if (BuildHelper.isAssignableFrom(this.option.getInvalidClassTypes(), field.getClass())) {
			return false;
		} else if (!this.option.getMatchedClassTypes().isEmpty()
				&& !BuildHelper.isAssignableFrom(this.option.getMatchedClassTypes(), field.getClass())) {
			return false;
		}
		return true;
	}
}
