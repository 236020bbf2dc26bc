/*
 * Base of every entity field. A field keeps its column name (FieldName), must-input flag and
 * conditions, encryption, null handling, split-table group and feature switches. registerProperty
 * creates the runtime property a subclass supplies through createDynamicProperty, fills the shared
 * settings in setDynamicProperty (name = key, alias = column, display name, DB ignore when no
 * column, table group, features, must input) and adds it to the runtime entity type. The field also
 * builds its client editor map, its server editor (buildServerEditor) and its list-column tree
 * node, and describes its column (IDBField) for table creation.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.IChildElement;
import kd.bos.metadata.form.FormMetadata;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Field<T extends DynamicProperty> extends EntityItem<T> implements IChildElement, IDBField {
	/** Designer hint: kind of default value the field offers (0 none, 1 value, 2 date). */
	protected int defValueType = 1;
	/** Designer hint: 1 when the field can be made must-input, 0 when it cannot. */
	protected int mustInputType = 1;
	/** Form being built when createEditor(FormMetadata) runs; null otherwise. */
	protected FormMetadata formMetadata;

	private String fieldName;
	private boolean mustInput;
	private boolean encrypt;
	private boolean enableNull;
	private String tableGroup;
	private final Features features = new Features();
	private List<FilterCondition> mustInputCondition = new ArrayList<>();

	public int getDefValueType() {
		return defValueType;
	}

	public int getMustInputType() {
		return mustInputType;
	}

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@SimplePropertyAttribute(name = "EnableNull")
	public boolean isEnableNull() {
		return enableNull;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}

	/** Suffix of the split table holding the column (see Entity.getSplitTables). */
	@SimplePropertyAttribute(name = "TableGroup")
	public String getTableGroup() {
		return tableGroup;
	}

	public void setTableGroup(String tableGroup) {
		this.tableGroup = tableGroup;
	}

	public Features getFeatures() {
		return features;
	}

	@SimplePropertyAttribute(name = "Features")
	@DefaultValueAttribute("31")
	public int getFeaturesValue() {
		return features.getValue();
	}

	public void setFeaturesValue(int value) {
		features.setValue(value);
	}

	@CollectionPropertyAttribute(name = "MustInputCondition", collectionItemPropertyType = FilterCondition.class)
	public List<FilterCondition> getMustInputCondition() {
		return mustInputCondition;
	}

	public void setMustInputCondition(List<FilterCondition> mustInputCondition) {
		this.mustInputCondition = mustInputCondition;
	}

	/** The runtime property of this field type; null for a field without one. */
	protected T createDynamicProperty() {
		return null;
	}

	protected void setDynamicProperty(T prop) {
		boolean dbIgnore = StringUtils.isBlank(fieldName);
		prop.setName(getKey());
		prop.setAlias(dbIgnore ? "" : fieldName);
		prop.setDisplayName(getName());
		prop.setDbIgnore(dbIgnore);
		prop.setTableGroup(tableGroup);
		if (prop instanceof IFieldHandle) {
			((IFieldHandle) prop).setFeatures(features.getValue());
		}
		if (prop instanceof FieldProp) {
			((FieldProp) prop).setMustInput(mustInput);
		}
	}

	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		T prop = createDynamicProperty();
		if (prop == null) {
			return null;
		}
		setDynamicProperty(prop);
		// A repeated key has been reported by the entity; the first holder keeps the name.
		if (!dt.getProperties().containsKey(prop.getName())) {
			dt.addProperty(prop);
		}
		return prop;
	}

	public Map<String, Object> createEditor() {
		Map<String, Object> editor = new HashMap<>(16);
		editor.put("type", "text");
		return editor;
	}

	/** Client editor built while the given form is being built (some fields read its controls). */
	public Map<String, Object> createEditor(FormMetadata formMetadata) {
		this.formMetadata = formMetadata;
		return createEditor();
	}

	protected FieldEdit createServerEditor() {
		return new FieldEdit();
	}

	/** Server editor bound to this field's key and, inside an entry, to the entry key. */
	protected void setServerEditorProperties(FieldEdit editor) {
		editor.setFieldKey(getKey());
		EntityItem<?> parent = entityMetadata == null ? null : entityMetadata.getItemById(getParentId());
		if (parent instanceof EntryEntity) {
			editor.setEntryKey(parent.getKey());
		}
	}

	public FieldEdit buildServerEditor() {
		FieldEdit editor = createServerEditor();
		setServerEditorProperties(editor);
		return editor;
	}

	/** Binds this field's key to the control key unless both are the same. */
	public void addBinderMap(Map<String, List<String>> binderMap, String fieldApKey) {
		if (!StringUtils.equalsIgnoreCase(getKey(), fieldApKey)) {
			addBinderMap(binderMap, getKey(), fieldApKey);
		}
	}

	protected void addBinderMap(Map<String, List<String>> binderMap, String propKey, String fieldApKey) {
		binderMap.computeIfAbsent(propKey.toLowerCase(), k -> new ArrayList<>()).add(fieldApKey);
	}

	/** List-column node describing this field for list and filter designers. */
	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> col = new HashMap<>(24);
		col.put("Id", getKey());
		col.put("Type", "ListColumnAp");
		col.put("DataType", getFilterControlType());
		col.put("Name", getName() == null ? getKey() : getName().toString());
		col.put("CreateType", 1);
		col.put("compareGroupId", getCompareGroupID());
		col.put("IsMulti", false);
		col.put("Custom", false);
		col.put("SeqType", "NotSeq");
		EntityItem<?> parent = entityMetadata == null ? null : entityMetadata.getItemById(getParentId());
		col.put("EntryEntity", parent instanceof EntryEntity);
		col.put("IsBaseData", false);
		col.put("ClientType", "text");
		col.put("FilterApType", "FilterColumnAp");
		col.put("CommonFilterApType", "CommonFilterColumnAp");
		col.put("SchemeFilterApType", "SchemeFilterColumnAp");
		col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
		col.put("IsFieldPropAliasEmpty", StringUtils.isBlank(fieldName));
		col.put("FieldType", getClass().getSimpleName());
		return col;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes() {
		List<Map<String, Object>> nodes = new ArrayList<>(1);
		Map<String, Object> node = createEntityTreeNode();
		if (!node.isEmpty()) {
			nodes.add(node);
		}
		return nodes;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
		return createEntityTreeNodes();
	}

	@Override
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = super.createTreeNode();
		node.put("FieldName", fieldName);
		node.put("DefValueType", defValueType);
		node.put("MustInputType", mustInputType);
		return node;
	}

	@Override
	public String getFilterControlType() {
		return "text";
	}

	public String getCompareGroupID() {
		return "0,1,2";
	}

	/** Filter compare types of this field's compare group. */
	public List<CompareType> getCompareTypes() {
		return FilterMetadata.get().getCompareTypes(getCompareGroupID());
	}

	/** Report column type used when the report type table has no entry for the field class. */
	public String getRptColFieldType() {
		return "text";
	}

	/** Class name of the mobile table column for this field; null when it has none. */
	public String getMobTableColFieldType() {
		return null;
	}

	/** The field whose value controls this one (currency of an amount, ...); none here. */
	public Field<?> getControlField() {
		return null;
	}

	/** Lock states forced by the field itself; null leaves the lock to the control. */
	public String getLock() {
		return null;
	}

	public boolean isSupportQingAnalysis() {
		return true;
	}

	@Override
	public int getFieldDBType() {
		return Types.VARCHAR;
	}

	/** One character for a flag column (CHAR), 50 for other text columns. */
	@Override
	public int getFieldLen() {
		return getFieldDBType() == Types.CHAR ? 1 : 50;
	}

	@Override
	public int getPrecision() {
		return 0;
	}

	@Override
	public int getScale() {
		return 0;
	}

	/** Column default: a blank for character columns, 0 for numbers, none for dates. */
	@Override
	public String getDBDefValue() {
		switch (getFieldDBType()) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
				return " ";
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.CLOB:
			case Types.NCLOB:
			case Types.BLOB:
				return null;
			default:
				return "0";
		}
	}

	/** The columns of this field; one unless a subclass stores several. */
	public List<IDBField> getDBFields() {
		List<IDBField> list = new ArrayList<>(1);
		list.add(this);
		return list;
	}

	/** Switches copied onto the runtime property as one bit set. */
	public static class Features {
		public static final int COPYABLE = 1;
		public static final int IMPORTABLE = 2;
		public static final int EXPORTABLE = 4;
		public static final int BULK_EDITABLE = 8;
		public static final int F7_BATCH_FILL = 16;
		private int value = COPYABLE | IMPORTABLE | EXPORTABLE | BULK_EDITABLE | F7_BATCH_FILL;

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		private void set(int bit, boolean on) {
			value = on ? (value | bit) : (value & ~bit);
		}

		public void setCopyable(boolean on) {
			set(COPYABLE, on);
		}

		public void setImportable(boolean on) {
			set(IMPORTABLE, on);
		}

		public void setExportable(boolean on) {
			set(EXPORTABLE, on);
		}

		public void setBulkEditable(boolean on) {
			set(BULK_EDITABLE, on);
		}

		public void setF7BatchFill(boolean on) {
			set(F7_BATCH_FILL, on);
		}
	}
}
