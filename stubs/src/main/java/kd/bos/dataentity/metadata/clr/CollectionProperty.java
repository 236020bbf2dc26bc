// Stand-in for the platform's reflective collection property: a live list of beans of the annotated or generic item type.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class CollectionProperty extends DataEntityProperty implements ICollectionProperty {
	protected Class<?> itemClass;
	IDataEntityType itemType;

	public CollectionProperty(String name, Method getter, Method setter, Class<?> itemClass) {
		super(name, getter, setter);
		this.itemClass = itemClass;
	}

	@Override
	public IDataEntityType getItemType() {
		if (itemType == null) {
			itemType = OrmUtils.getDataEntityType(itemClass);
		}
		return itemType;
	}
}
