/*
 * Locale item builder of app metadata. Its ids are the dotted paths the app term writer
 * (AppMetadata.AppTermItemBuilder) reads back: rooted at the class simple name, a property name
 * per level, and the menu or function-packet id after the collection name, e.g.
 * "AppMetadata.AppElement.Name" or "AppMetadata.AppMenus.<menuId>.Name". Items of other
 * collections are not localized, as the term writer skips them too.
 */
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LocaleItem;

public class AppLangItemBuilder extends LangItemBuilder {

	private final DcBinder binder;

	public AppLangItemBuilder(DcBinder binder) {
		super(binder);
		this.binder = binder;
	}

	/** The base is compared only when it has the very same entity type. */
	protected boolean shouldCompare(IDataEntityType currentEntityType, Object baseEntity) {
		return baseEntity != null && binder.getDataEntityType(baseEntity) == currentEntityType;
	}

	@Override
	public void buildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType) {
		if (currentEntityType == null) {
			return;
		}
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String id = parentId + '.' + p.getName();
			Object val = p.getValue(currentEntity);
			if (p instanceof ISimpleProperty) {
				if (p.getPropertyType() != null && ILocaleValue.class.isAssignableFrom(p.getPropertyType())) {
					LocaleItem item = new LocaleItem(null);
					item.setId(id);
					item.setDataEntity(currentEntity);
					item.setProperty((ISimpleProperty) p);
					getLocaleItems().add(item);
				}
			} else if (p instanceof IComplexProperty) {
				collect(val, id);
			} else if (p instanceof ICollectionProperty && val != null) {
				for (Object item : (List<?>) val) {
					String itemId = itemId(item);
					if (StringUtils.isNotBlank(itemId)) {
						collect(item, id + "." + itemId);
					}
				}
			}
		}
	}

	private void collect(Object entity, String path) {
		if (entity != null) {
			buildRes(entity, path, binder.getDataEntityType(entity));
		}
	}

	private static String itemId(Object item) {
		if (item instanceof AppMenuElement) {
			return ((AppMenuElement) item).getId();
		}
		return item instanceof AppFunctionPacketElement ? ((AppFunctionPacketElement) item).getId() : null;
	}
}
