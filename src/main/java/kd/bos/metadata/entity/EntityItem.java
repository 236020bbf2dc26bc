/*
 * Base of the design elements of an entity (entities and fields). Holds the back-reference to the
 * owning EntityMetadata, lets an element register its runtime property on the runtime entity type
 * (none here), builds its designer and list-column tree nodes and records build errors on the
 * entity metadata.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class EntityItem<T> extends AbstractElement {
	protected EntityMetadata entityMetadata;

	public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	public void setEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	/**
	 * Adds this element's runtime property to dt and returns it; an element without one returns
	 * null.
	 */
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		return null;
	}

	/** Designer tree node: id, key, name, element type and parent id. */
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = new HashMap<>(8);
		node.put("Id", getId());
		node.put("Key", getKey());
		node.put("Name", getName() == null ? "" : getName().toString());
		node.put("Type", getElementType());
		node.put("ParentId", getParentId());
		return node;
	}

	/** Same as createTreeNode, identified by key instead of id. */
	public Map<String, Object> createTreeNodeByKey() {
		Map<String, Object> node = createTreeNode();
		node.put("Id", getKey());
		return node;
	}

	/** List-column nodes of this element; an element without columns returns an empty list. */
	public List<Map<String, Object>> createEntityTreeNodes() {
		return new ArrayList<>(0);
	}

	public List<Map<String, Object>> createEntityTreeNodesByKey() {
		return createEntityTreeNodes();
	}

	/** The element type name: the DataEntityTypeAttribute name, else the simple class name. */
	protected String getElementType() {
		DataEntityTypeAttribute attr = getClass().getAnnotation(DataEntityTypeAttribute.class);
		if (attr != null && StringUtils.isNotBlank(attr.name())) {
			return attr.name();
		}
		return getClass().getSimpleName();
	}

	protected void addBuildError(int level, String propertyName, String error) {
		ErrorInfo info = new ErrorInfo();
		info.setItemId(getId());
		info.setPropertyName(propertyName);
		info.setType("entity");
		info.setLevel(level);
		info.setError(error);
		entityMetadata.addError(info);
	}
}
