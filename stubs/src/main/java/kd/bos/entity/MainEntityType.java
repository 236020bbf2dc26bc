// Stand-in for the platform's main runtime entity type: the root type of a bill or base data, with its entries, referenced entities and version.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MainEntityType extends EntityType {
	private String userOption;
	private String mainOrg;
	private String inheritPath;
	private String versionControl;
	private String version;
	private String bosVer;
	private String appId;
	private String bizAppNumber;
	private List<RefPropType> refPropTypes = new ArrayList<>();

	@SimplePropertyAttribute(name = "UserOption")
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	@SimplePropertyAttribute(name = "MainOrg")
	public String getMainOrg() {
		return mainOrg;
	}

	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	@SimplePropertyAttribute(name = "InheritPath")
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	@SimplePropertyAttribute(name = "VersionControl")
	public String getVersionControl() {
		return versionControl;
	}

	public void setVersionControl(String versionControl) {
		this.versionControl = versionControl;
	}

	@SimplePropertyAttribute(name = "Version")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@SimplePropertyAttribute(name = "BOSVer")
	public String getBOSVer() {
		return bosVer;
	}

	public void setBOSVer(String bosVer) {
		this.bosVer = bosVer;
	}

	@SimplePropertyAttribute(name = "AppId")
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute(name = "BizAppNumber")
	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	/** Live list of the entities this type refers to, with the properties it loads from each. */
	@CollectionPropertyAttribute(name = "RefPropTypes", collectionItemPropertyType = RefPropType.class)
	public List<RefPropType> getRefPropTypes() {
		return refPropTypes;
	}

	public void setRefPropTypes(List<RefPropType> refPropTypes) {
		this.refPropTypes = refPropTypes;
	}

	/** This type and every entry type under it (entries of entries too), by name. */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> map = new LinkedHashMap<>();
		collectEntities(this, map);
		return map;
	}

	private static void collectEntities(EntityType type, Map<String, EntityType> map) {
		map.put(type.getName(), type);
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() instanceof EntityType) {
				collectEntities((EntityType) ((DynamicCollectionProperty) p).getItemType(), map);
			}
		}
	}

	/** The fields of all entities by name. */
	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
		for (EntityType type : getAllEntities().values()) {
			map.putAll(type.getFields());
		}
		return map;
	}

	/**
	 * A copy of this type keeping the primary keys and the named properties ("entry.prop" or a property name found in an
	 * entry keeps that entry with just those properties).
	 */
	public MainEntityType getSubEntityType(Collection<String> propNames) {
		Set<String> names = new HashSet<>();
		for (String n : propNames) {
			if (n != null) {
				for (String part : n.trim().split("\\.")) {
					names.add(part.toLowerCase());
				}
			}
		}
		try {
			MainEntityType copy = (MainEntityType) clone();
			keepOnly(copy, names);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean keepOnly(DynamicObjectType type, Set<String> names) {
		boolean any = false;
		List<IDataEntityProperty> kept = new ArrayList<>();
		for (IDataEntityProperty p : type.getProperties()) {
			boolean named = p.getName() != null && names.contains(p.getName().toLowerCase());
			if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() != null) {
				DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
				if (keepOnly(item, names) || named) {
					kept.add(p);
					any = true;
				}
			} else if (p instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) p).isPrimaryKey()) {
				kept.add(p);
			} else if (named) {
				kept.add(p);
				any = true;
			}
		}
		type.getProperties().clear();
		for (IDataEntityProperty p : kept) {
			type.addProperty((DynamicProperty) p);
		}
		return any;
	}
}
