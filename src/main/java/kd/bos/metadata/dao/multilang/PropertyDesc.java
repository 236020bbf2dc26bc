/*
 * Pairs an EntityDesc with one IDataEntityProperty and carries a LocaleString value and an item
 * type for them. It derives two dot-joined keys from the pair.
 */
package kd.bos.metadata.dao.multilang;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;

public class PropertyDesc {

	private EntityDesc entityDesc;

	private IDataEntityProperty property;

	private LocaleString value;

	private String itemType;

	public PropertyDesc(EntityDesc entityDesc, IDataEntityProperty property) {
		this.entityDesc = entityDesc;
		this.property = property;
	}

	public EntityDesc getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(EntityDesc entityDesc) {
		this.entityDesc = entityDesc;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public void setProperty(IDataEntityProperty property) {
		this.property = property;
	}

	public LocaleString getValue() {
		return value;
	}

	public void setValue(LocaleString value) {
		this.value = value;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}


	/**
	 * Joins the entity id and property name with a dot, so id E and name remark give E.remark;
	 * entityDesc and property must be non-null.
	 */
	public String getId() {
		return this.entityDesc.getId() + "." +this.property.getName() ;
	}

	/**
	 * Uses the entity path instead of its id: path entry gives entry.remark, while a blank path
	 * gives just remark.
	 */
	public String getResId() {
		String path = this.entityDesc.getPath();
		if (StringUtils.isBlank(path)) {
			return this.property.getName();
		}
		return path + "." + this.property.getName();
	}
}
