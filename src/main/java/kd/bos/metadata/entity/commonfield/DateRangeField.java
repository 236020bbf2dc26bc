/*
 * Defines one metadata field for a date range that is stored as two properties, a start and an end
 * date, each backed by its own column when a column name is set. registerProperty lets the parent
 * register the start property, then builds and registers the end property on the same type,
 * copying table group, features and the mandatory flag, and splits a comma-separated default
 * across the two halves. Keys fall back to the field key plus _startdate or _enddate, and display
 * names get a localized start or end suffix. Binder maps, DB fields, editors and entity tree nodes
 * all expose both halves.
 */
package kd.bos.metadata.entity.commonfield;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.meta.resource.CombineLocaleString;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.DateMobTableColumnAp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkPublic;

/**
 * 区间日期字段
 */
@SdkPublic
public class DateRangeField extends Field<DateTimeProp> {
	private static final String BOS_METADATA = "bos-metadata";
	private String startDateFieldKey;
	private String startDateFieldName;
	private String endDateFieldKey;
	private String endDateFieldName;
	private LocaleString emptyText;
	private String defValue;
	/**
	 * 1 gives date-only halves (DateProp, time zone conversion 0); any other value gives
	 * DateTimeProp, and 2 also turns date-only defaults into full timestamps.
	 */
	private int regionType = 1;
	/**
	 * Only used when regionType is not 1; registerProperty forces 0 on both halves of a date-only
	 * range.
	 */
	private int timeZoneTransType = 0;
	private String quickOptions;

	public DateRangeField() {
		// Resets the inherited default-value type; the range's own default string lives in
		// defValue and is applied per half in registerProperty.
		defValueType = 0;
	}

	@Override
	public void addBinderMap(Map<String, List<String>> map, String fieldApKey) {
		super.addBinderMap(map, fieldApKey);
		// Both generated keys are bound to the same appearance key, so each half resolves to this
		// one control.
		addBinderMap(map, this.getStartDateFieldKey(), fieldApKey);
		addBinderMap(map, this.getEndDateFieldKey(), fieldApKey);
	}
	
	@Override
	public List<IDBField> getDBFields() {
		// Builds two plain DateTimeField objects that only carry the start and end column names;
		// an unset name is passed on as null.
		List<IDBField> list = new ArrayList<>();
		DateTimeField startTimeField=new DateTimeField();
		startTimeField.setFieldName(getStartDateFieldName());
		list.add(startTimeField);
		DateTimeField endTimeField=new DateTimeField();
		endTimeField.setFieldName(getEndDateFieldName());
		list.add(endTimeField);
		return list;
	}

	/**
	 * 区间类型：日期、日期时间
	 * 
	 * @see kd.bos.entity.format.FormatTypes
	 */
	@SimplePropertyAttribute
	public int getRegionType() {
		return regionType;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

	/**
	 * 开始日期字段key
	 */
	@SimplePropertyAttribute
	public String getStartDateFieldKey() {
		// A blank stored key falls back to the field key plus a suffix, e.g. key range1 gives
		// range1_startdate; a set key is trimmed.
		return StringUtils.isBlank(startDateFieldKey) ? getKey() + "_startdate" : startDateFieldKey.trim();
	}

	/**
	 * 开始日期字段name
	 */
	@SimplePropertyAttribute
	public String getStartDateFieldName() {
		return startDateFieldName;
	}

	/**
	 * 结束日期字段key
	 */
	@SimplePropertyAttribute
	public String getEndDateFieldKey() {
		return StringUtils.isBlank(endDateFieldKey) ? getKey() + "_enddate" : endDateFieldKey.trim();
	}

	/**
	 * 结束日期字段name
	 */
	@SimplePropertyAttribute
	public String getEndDateFieldName() {
		return endDateFieldName;
	}

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	public void setStartDateFieldName(String startDateFieldName) {
		this.startDateFieldName = startDateFieldName;
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}

	public void setEndDateFieldName(String endDateFieldName) {
		this.endDateFieldName = endDateFieldName;
	}

	/**
	 * 未选择日期时的提示文本内容
	 */
	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	/**
	 * 默认值
	 */
	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	/**
	 * 时区转换类型
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getTimeZoneTransType() {
		return timeZoneTransType;
	}

	public void setTimeZoneTransType(int timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}
	
	@SimplePropertyAttribute(name="QuickOptions")
	public String getQuickOptions() {
		return quickOptions;
	}
	
	public void setQuickOptions(String quickOptions) {
		this.quickOptions = quickOptions;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new DateRangeEdit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "daterange");
		editor.put("regiontype", regionType);
		// The empty tip is only sent when the text is not blank.
		if (StringUtils.isNotBlank(this.getEmptyText()))
			editor.put("emptytip", this.getEmptyText());
		return editor;
	}

	@Override
	protected DateTimeProp createDynamicProperty() {
		// Uses the same regionType test as registerProperty, so the start and end halves are
		// always of the same property class.
		if (regionType == 1)
			return new DateProp();
		return new DateTimeProp();
	}

	@Override
	protected void setDynamicProperty(DateTimeProp prop) {
		// The inherited setup runs first and is then overridden so the primary property is the
		// start half; with no startDateFieldName it is ignored by the database.
		super.setDynamicProperty(prop);
		prop.setName(getStartDateFieldKey());
		prop.setAlias(startDateFieldName);
		prop.setDisplayName(joinLocaleString(getName(), true));
		prop.setDbIgnore(StringUtils.isBlank(startDateFieldName));
		prop.setRegionType(regionType);
		prop.setQuickOptions(quickOptions);
	}

	/**
	 * Builds a LocaleString from the ResManager text, then sets one entry per enabled language
	 * from the prompt word cache, keyed by the Lang's string form.
	 */
	private LocaleString getDisplaySuffName(String desc, String resId, String projectName) {  
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> langs = inteService.getEnabledLang(); 
		
		LocaleString localeString = new LocaleString(ResManager.loadKDString(desc, resId, projectName));  
	    
		for (EnabledLang enabledLang : langs){  
	    	Lang lang = Lang.from(enabledLang.getNumber());  
	    	localeString.setItem(lang.toString(), PromptWordCacheNew.getPromptWord(desc, resId, lang, projectName));  
	    } 
		return localeString;
	}  
	
	@Override
	protected void setServerEditorProperties(FieldEdit editor) {
		DateRangeEdit dateRangeEdit = (DateRangeEdit) editor;
		// Both keys are set on the editor before the parent applies its common properties.
		dateRangeEdit.setStartDateFieldKey(this.getStartDateFieldKey());
		dateRangeEdit.setEndDateFieldKey(this.getEndDateFieldKey());
		super.setServerEditorProperties(editor);
	}

	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {

		// The parent registers the start property; the cast relies on createDynamicProperty always
		// returning a DateTimeProp.
		DateTimeProp beginDateProp = (DateTimeProp) super.registerProperty(dt);

		if (beginDateProp == null)
			throw new NullPointerException("registerproperty error,beginDateProp is null");
		beginDateProp.setRelateDateTimeRange(this.getEndDateFieldKey());
		beginDateProp.setStartDateTimeRange(true);
		// Called again after the range links are set, so the registered property ends up with the
		// start key, alias and suffixed display name.
		this.setDynamicProperty(beginDateProp);

		DateTimeProp endDateProp;
		// Date-only ranges force conversion type 0 on both halves and ignore timeZoneTransType;
		// other region types copy the configured value to both.
		if (this.regionType == 1){
			endDateProp = new DateProp();
			beginDateProp.setTimeZoneTransType(0);
			endDateProp.setTimeZoneTransType(0);
		}
		else {
			endDateProp = new DateTimeProp();
			beginDateProp.setTimeZoneTransType(this.getTimeZoneTransType());
			endDateProp.setTimeZoneTransType(this.getTimeZoneTransType());
		}
		endDateProp.setRelateDateTimeRange(this.getStartDateFieldKey());
		endDateProp.setName(this.getEndDateFieldKey());
		endDateProp.setAlias(endDateFieldName);
		// The end half shares the start half's table group, so both columns go to the same table
		// group.
		endDateProp.setTableGroup(beginDateProp.getTableGroup());
		endDateProp.setDisplayName(joinLocaleString(this.getName(), false));
		endDateProp.setDbIgnore(StringUtils.isBlank(endDateFieldName));
		((IFieldHandle) endDateProp).setFeatures(this.getFeatures().getValue());
		dt.registerSimpleProperty(endDateProp);
		// The mandatory flag is only copied when it is true; otherwise the end half keeps its own
		// setting.
		if (isMustInput()) {
			endDateProp.setMustInput(isMustInput());
		}

		if (StringUtils.isNotBlank(this.defValue)) {
			// A value "x, y" gives x to the start and y to the end; without a comma only the start
			// gets a default, and since split drops trailing empty parts, "x," also sets only the
			// start.
			String[] defSplit = defValue.split(",");
			setCorrctFmtDefValue(beginDateProp, defSplit[0].trim());
			if (defSplit.length > 1) {
				setCorrctFmtDefValue(endDateProp, defSplit[1].trim());
			}

		}

		return beginDateProp;
	}

	private void setCorrctFmtDefValue(DateTimeProp prop, String defValue) {
		// A blank part is stored unchanged as a plain default and skips all parsing.
		if (StringUtils.isBlank(defValue)) {
			prop.setDefValue(defValue);
			return;
		}

		String dateStr = defValue;
		// For regionType 2, a value that already parses as a date-time is kept; a date-only value
		// is parsed in the system time zone and formatted back with the full pattern, giving
		// midnight; anything else passes through unchanged.
		if(regionType==2){
			try {
				InteTimeZone.getSysTimeZone().parse(defValue, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				dateStr=defValue;
			} catch (ParseException e) {
				try{
					Date date = InteTimeZone.getSysTimeZone().parse(defValue, new SimpleDateFormat("yyyy-MM-dd"));
					dateStr = InteTimeZone.getSysTimeZone().format(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
				}
				catch(ParseException ex){
					dateStr=defValue;
				}
			}
		}
		// The pattern is chosen by length alone: a 10-character date gets yyyy-MM-dd, a
		// 19-character timestamp gets yyyy-MM-dd HH:mm:ss.
		String format = dateStr.length() > 15 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		// User and system time zone halves get a TO_DATE formula default that names the zone
		// function; any other conversion type stores the original string, not the normalized one,
		// as a plain default.
		if (prop.getTimeZoneTransType() == TransType.USERTIMEZONE.getValue()) {
			defValue = String.format("TO_DATE(\"%s\",\"%s\", %s)", dateStr, format, "GetUserTimeZoneId()");
			FieldDefValue fieldDefValue=new FieldDefValue();
			fieldDefValue.setDefValueType(FieldDefValueType.Formula);
			fieldDefValue.setFormula(defValue);
			prop.setDefValue2(fieldDefValue);
		} else if (prop.getTimeZoneTransType() == TransType.SYSTIMEZONE.getValue()) {
			defValue = String.format("TO_DATE(\"%s\",\"%s\", %s)", dateStr, format, "GetSysTimeZoneId()");
			FieldDefValue fieldDefValue=new FieldDefValue();
			fieldDefValue.setDefValueType(FieldDefValueType.Formula);
			fieldDefValue.setFormula(defValue);
			prop.setDefValue2(fieldDefValue);
		}else {
			prop.setDefValue(defValue);
		}
	}

	/**
	 * 区间日期关联字段名称调整，显示"."
	 */
	private static LocaleString joinLocaleString(LocaleString fieldName, boolean isStartDate) {
		// Copies the resource identity from the field name, then appends the suffix for each
		// locale of the name; where the suffix has no text for that locale, its default toString
		// is used. Only locales present in the field name appear in the result.
		CombineLocaleString joined = new CombineLocaleString();
		joined.setResourceProvider(fieldName.getResourceProvider());
		joined.setResName(fieldName.getResName());
		joined.setResourceId(fieldName.getResourceId());
		LocaleString suffix;
		if (isStartDate) {
			suffix = ResManager.getLocaleString(".开始", "DateRangeField_0", BOS_METADATA);
			joined.setResKDStr(BOS_METADATA, "DateRangeField_0");
		} else {
			suffix = ResManager.getLocaleString(".结束", "DateRangeField_1", BOS_METADATA);
			joined.setResKDStr(BOS_METADATA, "DateRangeField_1");
		}
		for (Map.Entry<String, String> entry : fieldName.entrySet()) {
			String localeId = entry.getKey();
			String val1 = entry.getValue();
			String val2 = suffix.get(localeId);
			val2 = StringUtils.isBlank(val2) ? suffix.toString() : val2;
			String val = val1 + val2;
			joined.put(localeId, val);
		}
		return joined;
	}

	/**
	 * 生成实体数据树节点-根据字段名称
	 */
	private Map<String, Object> createEntityTreeNodeByName(String key, String fieldName, LocaleString name) {
		// Describes one half of the range as a datetime column node; the EntryEntity flag is true
		// when the field's parent item is an entry entity.
		Map<String, Object> entityNode = new HashMap<String, Object>(16);
		entityNode.put("Id", key);
		entityNode.put("Type", "DateListColumnAp");
		entityNode.put("DataType", "datetime");
		entityNode.put("Name", name.toString());
		entityNode.put("CreateType", 1);
		entityNode.put("compareGroupId", "5,0,1,2,4");
		entityNode.put("IsMulti", false);
		entityNode.put("Custom", true);
		entityNode.put("SeqType", "NotSeq");
		EntityItem<?> entityItem = this.entityMetadata.getItemById(this.getParentId());
		entityNode.put("EntryEntity", entityItem instanceof EntryEntity);
		entityNode.put("IsBaseData", false);
		entityNode.put("ClientType", "text");
		entityNode.put("FilterApType", "FilterColumnAp");
		entityNode.put("CommonFilterApType", "CommonDateFilterColumnAp");
		entityNode.put("SchemeFilterApType", "SchemeFilterColumnAp");
		//移动端（手机）全部控件过滤类型
		entityNode.put("MobCommonFilterApType","MobCommonDateFilterColumnAp");
		//字段名称是否为空
		entityNode.put("IsFieldPropAliasEmpty", StringUtils.isBlank(fieldName));
		return entityNode;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level,boolean isIncludeEntry) {
		// Always returns exactly two nodes, start first and then end, whatever isAllNode, level or
		// isIncludeEntry say.
		List<Map<String, Object>> entityNodes = new ArrayList<Map<String, Object>>();
		entityNodes.add(createEntityTreeNodeByName(getStartDateFieldKey(), getStartDateFieldName(),
				joinLocaleString(getName(), true)));
		entityNodes.add(createEntityTreeNodeByName(getEndDateFieldKey(), getEndDateFieldName(),
				joinLocaleString(getName(), false)));
		return entityNodes;
	}

	@Override
	public String getMobTableColFieldType() {
		// Mobile table columns for this field use the date column appearance, named by its class.
		return DateMobTableColumnAp.class.getName();
	}
}
