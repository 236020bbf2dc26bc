// Stand-in for the platform's base data runtime type: a bill-like type with number, name, flex and master id properties and controller plug-ins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;

public class BasedataEntityType extends BillEntityType {
	private String numberProperty;
	private String nameProperty;
	private String flexProperty;
	private boolean enableNameVersion;
	private int masteridType;
	private String masteridPropName;
	private String customControllerProperty;
	private List<Plugin> basedataControllersProp = new ArrayList<>();
	private boolean dataLoadNoCache;

	@SimplePropertyAttribute(name = "NumberProperty")
	public String getNumberProperty() {
		return numberProperty;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProperty = numberProperty;
	}

	@SimplePropertyAttribute(name = "NameProperty")
	public String getNameProperty() {
		return nameProperty;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}

	@SimplePropertyAttribute(name = "FlexProperty")
	public String getFlexProperty() {
		return flexProperty;
	}

	public void setFlexProperty(String flexProperty) {
		this.flexProperty = flexProperty;
	}

	@SimplePropertyAttribute(name = "EnableNameVersion")
	public boolean isEnableNameVersion() {
		return enableNameVersion;
	}

	public void setEnableNameVersion(boolean enableNameVersion) {
		this.enableNameVersion = enableNameVersion;
	}

	@SimplePropertyAttribute(name = "MasteridType")
	public int getMasteridType() {
		return masteridType;
	}

	public void setMasteridType(int masteridType) {
		this.masteridType = masteridType;
	}

	@SimplePropertyAttribute(name = "MasteridPropName")
	public String getMasteridPropName() {
		return masteridPropName;
	}

	public void setMasteridPropName(String masteridPropName) {
		this.masteridPropName = masteridPropName;
	}

	@SimplePropertyAttribute(name = "CustomControllerProperty")
	public String getCustomControllerProperty() {
		return customControllerProperty;
	}

	public void setCustomControllerProperty(String customControllerProperty) {
		this.customControllerProperty = customControllerProperty;
	}

	@CollectionPropertyAttribute(name = "BasedataControllersProp", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getBasedataControllersProp() {
		return basedataControllersProp;
	}

	public void setBasedataControllersProp(List<Plugin> basedataControllersProp) {
		this.basedataControllersProp = basedataControllersProp;
	}

	@SimplePropertyAttribute(name = "DataLoadNoCache")
	public boolean isDataLoadNoCache() {
		return dataLoadNoCache;
	}

	public void setDataLoadNoCache(boolean dataLoadNoCache) {
		this.dataLoadNoCache = dataLoadNoCache;
	}

	/**
	 * List-column nodes for the fields of this (referenced) type under the reference field of the node: id "field.prop",
	 * caption "field.caption". Fields without a column are left out unless all nodes are asked for; entry fields only
	 * when the node names them.
	 */
	public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode node, boolean withFilterName, boolean isAllNode) {
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (IDataEntityProperty p : getFields().values()) {
			if (isAllNode || p.getAlias() != null && !p.getAlias().isEmpty()) {
				nodes.add(createNode(node, p, withFilterName));
			}
		}
		if (node.isIncludeEntry() && node.isNeedAddEntryRefField()) {
			for (IDataEntityProperty p : getProperties()) {
				if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() instanceof EntityType) {
					for (IDataEntityProperty ep : ((EntityType) ((DynamicCollectionProperty) p).getItemType()).getFields().values()) {
						if (node.getEntryRefFields().contains(ep.getName())) {
							nodes.add(createNode(node, ep, withFilterName));
						}
					}
				}
			}
		}
		return nodes;
	}

	private static Map<String, Object> createNode(EntityTreeNode node, IDataEntityProperty p, boolean withFilterName) {
		Map<String, Object> col = new HashMap<>(16);
		String id = node.getKey() + "." + p.getName();
		String caption = p.getDisplayName() == null ? p.getName() : p.getDisplayName().toString();
		col.put("Id", id);
		col.put("Type", "ListColumnAp");
		col.put("Name", node.getName() + "." + caption);
		col.put("ParentId", node.getKey());
		col.put("Level", node.getLevel() + 1);
		col.put("EntryEntity", node.isEntryField());
		col.put("IsBaseData", p instanceof BasedataProp);
		col.put("BasedataType", node.getBasedataType() == null ? null : node.getBasedataType().name());
		col.put("IsFieldPropAliasEmpty", node.isFieldPropAliasEmpty());
		if (p instanceof IFieldHandle) {
			col.put("DataType", ((IFieldHandle) p).getFilterControlType());
			col.put("compareGroupId", ((IFieldHandle) p).getCompareGroupID());
		}
		col.put("FieldType", p instanceof FieldProp ? p.getClass().getSimpleName() : "BasedataProp");
		if (withFilterName) {
			col.put("FilterName", id);
		}
		return col;
	}
}
