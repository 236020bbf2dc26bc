/*
 * Builds the metadata for the combo field that selects which base data type an ItemClassField uses
 * in each row. Its options come from itemTypes: every item class with a base entity id becomes a
 * combo item whose value is the entity number looked up through MetadataReader. At build time the
 * same numbers and ids are copied into ItemClassTypeProp. Each lookup uses the entity's
 * build-context upgrade strategy when one is present.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

/**
 * 多类别基础资料类型字段
 *
 */
@SdkPublic
public class ItemClassTypeField extends ComboField {
	public ItemClassTypeField() {
		this.defValueType = 0;
	}

	/**
	 * The getter returns this list itself, so callers add item classes to it directly.
	 */
	private List<ItemClass> itemTypes = new ArrayList();

	@CollectionPropertyAttribute(collectionItemPropertyType=ItemClass.class)
	public List<ItemClass> getItemTypes() {
		return itemTypes;
	}

	/**
	 * Builds a new list on each call, so changing the result leaves itemTypes untouched.
	 */
	public List<RefBasedata> getRefBasedatas() {
		List refBasedatas = new ArrayList(10);
		for (ItemClass item : itemTypes) {
			refBasedatas.add(item);
		}
		return refBasedatas;
	}

	protected ComboProp createDynamicProperty() {
		return new ItemClassTypeProp();
	}

	@Override
	public List<ComboItem> getItems() {
		// The inherited items are cleared and rebuilt on every call, so any combo items set by
		// other means are replaced. Classes with a blank base entity id are skipped.
		this.items.clear();
		for (ItemClass itemClass : getItemTypes()) {
			if (StringUtils.isBlank(itemClass.getBaseEntityId()))
				continue;
			MetadataReader reader = new MetadataReader();
			if (this.entityMetadata != null) {
				MetaBuildContext context = this.entityMetadata.getBuildContext();
				if (context != null) {
					reader.setUpgradeStrategy(context.getUpgradeStrategy());
				}
			}
			String entityNumber = reader.getEntityNumberById(itemClass.getBaseEntityId());

			ComboItem item = new ComboItem();
			item.setCaption(itemClass.getCaption());
			item.setValue(entityNumber);
			this.items.add(item);
		}
		return this.items;
	}

	@Override
	protected void setDynamicProperty(ComboProp prop) {
		super.setDynamicProperty(prop);

		List<String> baseEntityIds = new ArrayList(getRefBasedatas().size());
		Object baseEntities = new HashMap(getRefBasedatas().size());
		for (RefBasedata refBasedata : getRefBasedatas()) {
			if (StringUtils.isBlank(refBasedata.getBaseEntityId())) {
				continue;
			}
			MetadataReader reader = new MetadataReader();
			if (this.entityMetadata != null) {
				MetaBuildContext context = this.entityMetadata.getBuildContext();
				if (context != null) {
					reader.setUpgradeStrategy(context.getUpgradeStrategy());
				}
			}
			String number = reader.getEntityNumberById(refBasedata.getBaseEntityId());

			// An id that resolves to no entity records a BaseEntityId build error naming this
			// field.
			if (number == null) {
				addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", 
						String.format(ResManager.loadKDString("%s关联的基础资料不存在", 
								"ItemClassTypeField_0", "bos-metadata", new Object[0]), new Object[] { getName() }));
			}
			// Numbers keep itemTypes order; the map goes from entity number to base entity id, so
			// when two classes resolve to the same number, the later id wins.
			baseEntityIds.add(number);
			((Map)baseEntities).put(number, refBasedata.getBaseEntityId());
		}

		((ItemClassTypeProp)prop).setBaseEntityIds(baseEntityIds);
		((ItemClassTypeProp)prop).setBaseEntities((Map)baseEntities);
	}

	public Map<String, Object> createEditor() {
		Map ctlRet = super.createEditor();
		ctlRet.put("fu", Boolean.valueOf(true));
		return ctlRet;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new ItemClassTypeEdit();
	}

	public Map<String, Object> createEntityTreeNode() {
		Map entityTreeNode = super.createEntityTreeNode();
		// FieldType is the simple name of the runtime class, so a subclass reports its own name.
		entityTreeNode.put("FieldType", getClass().getSimpleName());
		return entityTreeNode;
	}
}
