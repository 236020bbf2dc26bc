/*
 * Entry (detail grid) of an entity: a child entity stored in its own table (TableName) with the
 * row key column PkFieldName and a sequence column. registerProperty builds its EntryType (fields,
 * key "id", "seq") and adds it to the parent type as a collection property named by the entry key.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.IRefBillField;
import kd.sdk.annotation.SdkPublic;

/**
 * Turns an entry's design settings into its runtime type. registerProperty builds the EntryType,
 * and registerProperties gives it its table alias, key and sequence properties. The result is hung
 * on the parent type as a collection property named by the entry key. The tree-node methods walk
 * the entry's items and concatenate their nodes, so the entry adds no node of its own.
 */
@SdkPublic
public class EntryEntity extends Entity<EntryProp, EntryType> implements IChildElement {
	/**
	 * Default values that apply when the design XML leaves the properties unset: one default row,
	 * and FEntryId and FSeq as column names.
	 */
	private int defaultRows = 1;
	private String entryPkFieldName = "FEntryId";
	private String seqFieldName = "FSeq";
	private String selectType;
	private String keyFieldId;

	@SimplePropertyAttribute(name = "DefaultRows")
	@DefaultValueAttribute("1")
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}

	@SimplePropertyAttribute(name = "PkFieldName")
	public String getEntryPkFieldName() {
		return entryPkFieldName;
	}

	public void setEntryPkFieldName(String entryPkFieldName) {
		this.entryPkFieldName = entryPkFieldName;
	}

	@SimplePropertyAttribute(name = "SeqFieldName")
	@DefaultValueAttribute("FSeq")
	public String getSeqFieldName() {
		return seqFieldName;
	}

	public void setSeqFieldName(String seqFieldName) {
		this.seqFieldName = seqFieldName;
	}

	/** Row selection mode of the grid. */
	@SimplePropertyAttribute(name = "SelectType")
	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	/** Id of the field that identifies a row (its key is sent to the grid). */
	@SimplePropertyAttribute(name = "KeyFieldId")
	public String getKeyFieldId() {
		return keyFieldId;
	}

	public void setKeyFieldId(String keyFieldId) {
		this.keyFieldId = keyFieldId;
	}

	@Override
	protected EntryType createDataEntityType() {
		// Supplies the concrete EntryType that the inherited buildDataEntityType fills.
		return new EntryType();
	}

	/** Items built outside the index (link and name-version entries) get this entity's metadata. */
	@Override
	protected void registerProperties(EntryType dt) {
		// This runs before super.registerProperties because items record build errors through
		// entityMetadata, which addBuildError uses without a null check. Items that already have
		// metadata keep it.
		for (EntityItem<?> item : getItems()) {
			if (item.getEntityMetadata() == null) {
				item.setEntityMetadata(entityMetadata);
			}
		}
		super.registerProperties(dt);
		// With a blank TableName, the type, key and sequence all get an empty alias and are
		// ignored by the database, so the rows exist only in memory.
		boolean noTable = StringUtils.isBlank(getTableName());
		dt.setAlias(noTable ? "" : getTableName());
		dt.setDbIgnore(noTable);
		// The row key is always a long, unlike BillEntity, which picks varchar for PkType 0.
		DynamicSimpleProperty pk = new LongProp();
		pk.setName("id");
		pk.setAlias(noTable ? "" : entryPkFieldName);
		pk.setDbIgnore(noTable);
		pk.setPrimaryKey(true);
		dt.registerSimpleProperty(pk);
		DynamicSimpleProperty seq = new IntegerProp();
		seq.setName("seq");
		// Example: TableName "T_X_ENTRY" with a blank SeqFieldName stores id in FEntryId, while
		// seq stays in memory with an empty alias.
		seq.setAlias(noTable || StringUtils.isBlank(seqFieldName) ? "" : seqFieldName);
		seq.setDbIgnore(noTable || StringUtils.isBlank(seqFieldName));
		dt.registerSimpleProperty(seq);
	}

	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		// A new EntryType is built on each call. The property takes the entry key as its name, so
		// the parent object holds the rows under that key.
		EntryType entryType = buildDataEntityType();
		EntryProp prop = new EntryProp();
		prop.setName(getKey());
		prop.setItemType(entryType);
		prop.setDisplayName(getName());
		prop.setDefaultRows(getDefaultRows());
		// The property is registered on the parent type that was passed in, not on the entry's own
		// type.
		dt.registerCollectionProperty(prop);
		return prop;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes() {
		// Concatenates the children's list-column nodes in item order; an entry with no items
		// yields an empty list.
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (EntityItem<?> item : getItems()) {
			nodes.addAll(item.createEntityTreeNodes());
		}
		return nodes;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodesByKey() {
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (EntityItem<?> item : getItems()) {
			nodes.addAll(item.createEntityTreeNodesByKey());
		}
		return nodes;
	}

	/** The entry's field nodes, only when entries are included. */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
		// When entries are excluded, an empty list is returned and no item is visited.
		List<Map<String, Object>> nodes = new ArrayList<>();
		if (!isIncludeEntry) {
			return nodes;
		}
		for (EntityItem<?> item : getItems()) {
			// The checks run in a fixed order and the first match wins: an item that is both a
			// base data field and a child element is treated as base data. Nested child elements
			// get the include flag passed on.
			if (item instanceof IBasedataField) {
				nodes.addAll(((IBasedataField) item).createEntityTreeNodes(isAllNode, level));
			} else if (item instanceof IRefBillField) {
				nodes.addAll(((IRefBillField) item).createEntityTreeNodes(isAllNode, level));
			} else if (item instanceof IChildElement) {
				nodes.addAll(((IChildElement) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
			} else {
				nodes.addAll(item.createEntityTreeNodes());
			}
		}
		return nodes;
	}

	@Override
	public String getFilterControlType() {
		// Entries report the filter control type "entry".
		return "entry";
	}
}
