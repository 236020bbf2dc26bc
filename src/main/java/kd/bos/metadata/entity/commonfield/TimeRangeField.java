/*
 * Describes a metadata field that keeps one time range as two time-valued properties, a start and
 * an end, on the same entity. registerProperty builds both TimeProp instances, points each at the
 * other's key, and registers them on the data entity type; the start one goes through
 * setDynamicProperty and is returned as the field's main property. The key getters fall back to
 * the field key plus a suffix when unset, and those same keys feed the binder map, the server
 * editor and the entity tree nodes, so they always agree. Display names for both halves come from
 * joinLocaleString, which appends a localized start or end suffix to the field name.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.CombineLocaleString;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TimeMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimeRangeField extends Field<TimeProp>
{
	/**
	 * Resource project passed to ResManager when looking up the start and end suffixes.
	 */
	private static final String BOS_METADATA = "bos-metadata";
	/**
	 * Property key of the start half; when blank, getStartDateFieldKey derives one from the field
	 * key.
	 */
	private String startDateFieldKey;
	/**
	 * Database column name of the start half; when blank the start property is marked DB-ignored.
	 */
	private String startDateFieldName;
	private String endDateFieldKey;
	private String endDateFieldName;
	/**
	 * Sent to the client editor as "emptytip", but only when it is not blank.
	 */
	private LocaleString emptyText;
	/**
	 * Raw default as a single comma-separated string, split into start and end in
	 * registerProperty.
	 */
	private String defValue;

	@Override
	public void addBinderMap(Map<String, List<String>> binderMap, String fieldApKey) {
		super.addBinderMap(binderMap, fieldApKey);

		// Both derived property keys map to this control's appearance key, in addition to whatever
		// the base class registers.
		addBinderMap(binderMap, getStartDateFieldKey(), fieldApKey);
		addBinderMap(binderMap, getEndDateFieldKey(), fieldApKey);
	}

	/**
	 * Always returns two column definitions, start first then end, named by the column names as
	 * stored; unlike registerProperty there is no blank check here.
	 */
	public List<IDBField> getDBFields()
	{
		List<IDBField> list = new ArrayList<>();
		TimeField startDateTimeField = new TimeField();
		startDateTimeField.setFieldName(getStartDateFieldName());
		list.add(startDateTimeField);
		TimeField endDateTimeField = new TimeField();
		endDateTimeField.setFieldName(getEndDateFieldName());
		list.add(endDateTimeField);
		return list;
	}

	public int getFieldDBType()
	{
		return Types.INTEGER;
	}

	protected FieldEdit createServerEditor()
	{
		return new TimeRangeEdit();
	}

	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "timerange");
		if (StringUtils.isNotBlank(getEmptyText())) {
			editor.put("emptytip", getEmptyText());
		}
		return editor;
	}

	protected TimeProp createDynamicProperty() {
		return new TimeProp();
	}

	public DynamicProperty registerProperty(DynamicObjectType dt) {
		// The start property is built through createDynamicProperty and setDynamicProperty, so it
		// carries the base field settings; the end property is built by hand below and copies only
		// the table group, features and must-input flag from this field.
		TimeProp beginDateProp = createDynamicProperty();

		beginDateProp.setRelateTimeRange(getEndDateFieldKey());
		beginDateProp.setStartTimeRange(true);
		setDynamicProperty(beginDateProp);
		dt.addProperty(beginDateProp);

		TimeProp endTimeProp = new TimeProp();
		endTimeProp.setRelateTimeRange(getStartDateFieldKey());
		endTimeProp.setStartTimeRange(false);
		endTimeProp.setName(getEndDateFieldKey());
		endTimeProp.setAlias(getEndDateFieldName());

		// The end half shares the start property's table group.
		endTimeProp.setTableGroup(beginDateProp.getTableGroup());
		endTimeProp.setDisplayName(joinLocaleString(getName(), false));
		// With no end column name the end property is kept out of the database, mirroring the
		// start half in setDynamicProperty.
		endTimeProp.setDbIgnore(StringUtils.isBlank(getEndDateFieldName()));
		((IFieldHandle)endTimeProp).setFeatures(getFeatures().getValue());
		dt.registerSimpleProperty(endTimeProp);
		// Must-input is only pushed to the end property when true, and only after it has been
		// registered.
		if (isMustInput())
			endTimeProp.setMustInput(isMustInput());
		// the default value holds the start and end values separated by a comma
		if (StringUtils.isNotBlank(getDefValue())) {
			// Example: "A, B" gives start "A" and end "B" after trimming; "A," splits to a single
			// element, so only the start default is set; ",B" gives start "" and end "B".
			String[] defSplit = getDefValue().split(",");
			beginDateProp.setDefValue(defSplit[0].trim());
			if (defSplit.length > 1)
			{
				endTimeProp.setDefValue(defSplit[1].trim());
			}
		}

		return beginDateProp;
	}

	/**
	 * For every locale in the field name, appends that locale's suffix text; the name must be
	 * non-null because its resource info is read first. Example: a name with two locales where the
	 * suffix has text for only one gives the other name + suffix.toString().
	 */
	private static LocaleString joinLocaleString(LocaleString fieldName, boolean isStartDate) {
		CombineLocaleString joined = new CombineLocaleString();
		joined.setResourceProvider(fieldName.getResourceProvider());
		joined.setResName(fieldName.getResName());
		joined.setResourceId(fieldName.getResourceId());
		LocaleString suffix;
		if(isStartDate){
			suffix = ResManager.getLocaleString(".开始", "TimeRangeField_1", BOS_METADATA);
			joined.setResKDStr(BOS_METADATA,"TimeRangeField_1");
		}else{
			suffix = ResManager.getLocaleString(".结束", "TimeRangeField_0", BOS_METADATA);
			joined.setResKDStr(BOS_METADATA,"TimeRangeField_0");
		}
		for (Map.Entry<String, String> entry : fieldName.entrySet()) {
			String localeId = entry.getKey();
			String val1 = entry.getValue();
			String val2 = suffix.get(localeId);
			// Falls back to the suffix's toString when the suffix has no text for this locale.
			val2 = StringUtils.isBlank(val2) ? suffix.toString() : val2;
			String val = val1 + val2;
			joined.put(localeId, val);
		}
		return joined;
	}

	/**
	 * Passes the same derived keys the properties use, so the editor and the registered properties
	 * resolve to identical names.
	 */
	protected void setServerEditorProperties(FieldEdit editor) {
		TimeRangeEdit timeRangeEdit = (TimeRangeEdit)editor;
		timeRangeEdit.setStartDateFieldKey(getStartDateFieldKey());
		timeRangeEdit.setEndDateFieldKey(getEndDateFieldKey());
		super.setServerEditorProperties(editor);
	}

	protected void setDynamicProperty(TimeProp prop) {
		super.setDynamicProperty(prop);

		// The property name is the derived key and the alias is the column name, so a blank column
		// name also leaves the alias blank.
		prop.setName(getStartDateFieldKey());
		prop.setAlias(startDateFieldName);
		prop.setDisplayName(joinLocaleString(getName(), true));
		prop.setDbIgnore(StringUtils.isBlank(startDateFieldName));
	}

	@SimplePropertyAttribute(name="StartDateFieldKey")
	public String getStartDateFieldKey() {
		// Example: field key "period" with no explicit key gives "period_starttime"; an explicit "
		// begin " gives "begin".
		return StringUtils.isBlank(this.startDateFieldKey) ? (getKey() + "_starttime") : this.startDateFieldKey.trim();
	}

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	@SimplePropertyAttribute(name="StartDateFieldName")
	public String getStartDateFieldName() {
		return this.startDateFieldName;
	}

	public void setStartDateFieldName(String startDateFieldName) {
		this.startDateFieldName = startDateFieldName;
	}

	@SimplePropertyAttribute(name="EndDateFieldKey")
	public String getEndDateFieldKey() {
		// Example: field key "period" with no explicit key gives "period_endtime".
		return StringUtils.isBlank(this.endDateFieldKey) ? (getKey() + "_endtime") : this.endDateFieldKey.trim();
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}

	@SimplePropertyAttribute(name="EndDateFieldName")
	public String getEndDateFieldName() {
		return this.endDateFieldName;
	}

	public void setEndDateFieldName(String endDateFieldName) {
		this.endDateFieldName = endDateFieldName;
	}

	@SimplePropertyAttribute
	public String getDefValue() {
		return this.defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return this.emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * Always returns exactly two nodes, start then end, whatever flags are passed.
	 */
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry)
	{
		List<Map<String, Object>> entityNodes = new ArrayList<>();
		entityNodes.add(createEntityTreeNodeByName(getStartDateFieldKey(), joinLocaleString(getName(), true)));
		entityNodes.add(createEntityTreeNodeByName(getEndDateFieldKey(), joinLocaleString(getName(), false)));
		return entityNodes;
	}

	private Map<String, Object> createEntityTreeNodeByName(String key, LocaleString name){
		Map<String, Object> entityNode = new HashMap<>();
		entityNode.put("Id", key);
		entityNode.put("Type", "TimeListColumnAp");
		entityNode.put("DataType", "time");
		entityNode.put("Name", name.toString());
		entityNode.put("CreateType", Integer.valueOf(1));
		entityNode.put("compareGroupId", "5,0,1,2,4");
		entityNode.put("IsMulti", Boolean.valueOf(false));
		entityNode.put("Custom", Boolean.valueOf(true));
		entityNode.put("SeqType", "NotSeq");
		// If the parent item is an entry entity the node is flagged as such; a missing parent item
		// gives false, since instanceof is false for null.
		EntityItem<?> entityItem = this.entityMetadata.getItemById(getParentId());
		entityNode.put("EntryEntity", Boolean.valueOf(entityItem instanceof EntryEntity));
		entityNode.put("IsBaseData", Boolean.valueOf(true));
		entityNode.put("ClientType", "text");
		entityNode.put("FilterApType", "FilterColumnAp");
		entityNode.put("CommonFilterApType", "CommonDateFilterColumnAp");
		entityNode.put("SchemeFilterApType", "SchemeFilterColumnAp");
		return entityNode;
	}

	/**
	 * Mobile table columns for this field use TimeMobTableColumnAp, identified by its class name.
	 */
	public String getMobTableColFieldType()
	{
		return TimeMobTableColumnAp.class.getName();
	}
}
