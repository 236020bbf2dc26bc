/*
 * Describes a date-time field in entity metadata and turns its design settings into several
 * outputs: a runtime DateTimeProp, a client editor map, a server DateTimeEdit, a list-column tree
 * node and, when privacy is on, a companion property. Min and max bounds are kept as strings and
 * converted to Date by toDate, which tries a fixed pattern first and otherwise evaluates the text
 * as a DateTimeFormula. Defaults come from two places: the plain defValue string, and the
 * function-based DefValueDesign that buildDefValue2 maps to a FieldDefValue. setDynamicProperty
 * and createEditor read entityMetadata, so the field must already belong to an entity when they
 * run.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.IUseRegion;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.DateTimeFormula;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.fielddefvalue.DateTimeDefValue;
import kd.bos.metadata.entity.fielddefvalue.DateTimeOrgTZDefValue;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.DateMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 日期时间字段
 *
 */
@SdkPublic
@SuppressWarnings("rawTypes")
public class DateTimeField extends Field<DateTimeProp> implements IUseRegion, IPrivacyField
{
    private static final String BOS_METADATA = "bos-metadata";
    private String minDate;
    private String maxDate;
	private int timeZoneTransType = 0;
	private String relateOrg;
	private int regionType = 2;
	private String defValue;
	private DefValueDesign defValueDesign;
	private boolean useRegion;
	/**
	 * Pattern used by createEditor and the getDesign* methods; setDynamicProperty instead parses
	 * bounds with the pattern the DateTimeProp supplies.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LocaleString emptyText;
	//隐私字段的设置
    private int privacyType;
    private String optionalRange;

    public DateTimeField()
    {
        // Sets the inherited defValueType to 2, where DecimalField uses 1.
        defValueType = 2;
    }

    /**
     * 最小日期
     *  
     * @return 最小日期
     */
    @SimplePropertyAttribute
    public String getMinDate()
    {
        return minDate;
    }

    /**
     * 设置最小日期
     *
     * @param min 最小日期
     */
    public void setMinDate(String min)
    {
        minDate = min;
    }

    /**
     * 最大日期
     *  
     * @return 最大日期
     */
    @SimplePropertyAttribute
    public String getMaxDate()
    {
        return maxDate;
    }

    /**
     * 设置最大日期
     *
     * @param max 最大日期
     */
    public void setMaxDate(String max)
    {
        maxDate = max;
    }

	@Override
	public int getFieldDBType() {
		return Types.DATE;
	}

	/**
	 * <p>区域类型</p>
	 * 
	 * @return 区域类型
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("2")
	public int getRegionType() {
		return regionType;
	}
	
	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

    /**
     * 获取时区转换类型
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }


    /**
     * 设置时区转换类型
     */
    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }
    
    /**
	 * 
	 * @return 关联组织属性
	 */
	@SimplePropertyAttribute
	public String getRelateOrg() {
		return relateOrg;
	}
	
	public void setRelateOrg(String relateOrg) {
		this.relateOrg = relateOrg;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	@Override
	public Field<?> getControlField() {
		// relateOrg holds a field id, so the control field is looked up by that id; a blank
		// relateOrg means there is no control field.
		return StringUtils.isNotBlank(getRelateOrg()) ? this.entityMetadata.getFieldById(this.getRelateOrg()) : null;
	}

    /*
     * (non-Javadoc)
     * @see kd.bos.metadata.entity.commonfield.Field#createDynamicProperty()
     */
    @Override
    public DateTimeProp createDynamicProperty() {
        return new DateTimeProp();
    }

    /*
     * (non-Javadoc)
     * @see kd.bos.metadata.entity.commonfield.Field#setDynamicProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicProperty)
     */
    @Override
    protected  void setDynamicProperty(DateTimeProp prop) {
        // The base settings are applied first, and the date-specific values below are then added
        // on top of them.
        super.setDynamicProperty(prop);
        prop.setEncrypt(this.isEncrypt());
        prop.setDefValue(this.getDefValue());
        prop.setDefValue2(buildDefValue2());

        // Only report-form models are checked here: time zone type 2, which the message calls
        // organization time zone, needs a relateOrg. The error is recorded through addBuildError
        // and the build carries on.
        if ("ReportFormModel".equals(this.entityMetadata.getModelType())
                && this.getTimeZoneTransType() == 2 && StringUtils.isBlank(this.getRelateOrg())) {
            addBuildError(ErrorInfo.LEVEL_ERROR, this.getKey(), String.format(ResManager.loadKDString(
                    "字段%s设为组织时区时必须关联组织字段", "DateTimeField_0", BOS_METADATA, new Object[0]), this.getName()));
        }
        prop.setTimeZoneTransType(this.getTimeZoneTransType());
        EntityItem<?> item;
        // relateOrg stores an item id, but the prop receives that item's key. If the id no longer
        // resolves to an item, the prop's relateOrg is left unset.
        if (StringUtils.isNotBlank(this.getRelateOrg())
                && (item = this.entityMetadata.getItemById(this.getRelateOrg())) != null) {
            prop.setRelateOrg(item.getKey());
        }
        prop.setUseRegion(useRegion);
        prop.setRegionType(getRegionType());
        
        //日期最大最小值
        if(StringUtils.isNotBlank(this.getMinDate())){
			prop.setMinDate(toDate(prop.getDateFormat(), this.getMinDate()));
        }
        
        if(StringUtils.isNotBlank(this.getMaxDate())){
			prop.setMaxDate(toDate(prop.getDateFormat(), this.getMaxDate()));
        }
    }

	/**
	 * Tries the pattern first and falls back to a DateTimeFormula when parsing fails. A null
	 * formula result is reported as an invalid formula, and a Date result is returned as is. A
	 * String result is parsed once more with the same pattern, and if that fails a formatting
	 * error naming the original text is raised.
	 */
	private Date toDate(DateFormat dateFormat, String date) {
		Object result = null;
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			try {
				// The formula is run with an empty variable map, so it can use no caller-supplied
				// variables.
				result = DateTimeFormula.getDateTimeFormula().runFormula(date,new HashMap<String, Object>());
			} catch (Exception exp) {
				// Any exception from the formula is replaced by a KDBizException carrying the
				// formula-error message.
				throw new KDBizException(ResManager.loadKDString("公式执行出错", "DateTimeField_2", BOS_METADATA, new Object[0]));
			}

			if (result == null) {
				throw new KDBizException(
						String.format(ResManager.loadKDString("公式无效：%s", "DateTimeField_4", BOS_METADATA, new Object[0]), date));
			}

			if (result instanceof Date) {
				return (Date) result;
			} else if (result instanceof String) {
				try {
					return dateFormat.parse((String) result);
				} catch (ParseException e1) {
					throw new KDBizException(
							String.format(ResManager.loadKDString("日期最大值最小值属性格式化失败%s", "DateTimeField_5", BOS_METADATA, new Object[0]), date));
				}
			} else {
				return (Date) result;
			}
		}
	}

    /*
     * (non-Javadoc)
     * @see kd.bos.metadata.entity.commonfield.Field#createEditor()
     */
    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("type", "datetime");
        // Both keys are always present: a converted Date when the bound is set, an empty string
        // when it is not.
        editor.put("min", StringUtils.isNotBlank(this.getMinDate()) ? toDate(dateFormat, this.getMinDate()) : "");
        editor.put("max", StringUtils.isNotBlank(this.getMaxDate()) ? toDate(dateFormat, this.getMaxDate()) : "");
        editor.put("regiontype", this.regionType);
        EntityItem<?> item;
		// relateorg is sent only when the id resolves to an item, and emptytip only when a text is
		// set.
		if (StringUtils.isNotBlank(this.getRelateOrg()) && (item = this.entityMetadata.getItemById(this.getRelateOrg())) != null) {
			editor.put("relateorg", item.getKey());
		}
		if(StringUtils.isNotBlank(getEmptyText())){
			editor.put("emptytip", getEmptyText());
		}
        return editor;
    }

	@Override
	protected void setServerEditorProperties(FieldEdit editor) {
		// The cast depends on createServerEditor returning a DateTimeEdit. Unlike createEditor,
		// the bounds are handed over as raw strings, and super runs last.
		DateTimeEdit dtEditor = (DateTimeEdit) editor;
		dtEditor.setMinDate(this.getMinDate());
		dtEditor.setMaxDate(this.getMaxDate());
		dtEditor.setTimeZoneTransType(this.getTimeZoneTransType());
		super.setServerEditorProperties(editor);
	}
	
	@Override
	protected FieldEdit createServerEditor() {
		return new DateTimeEdit();
	}

    @SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}
	
	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@ComplexPropertyAttribute
	public DefValueDesign getDefValueDesign() {
		return defValueDesign;
	}
	public void setDefValueDesign(DefValueDesign defValueDesign) {
		this.defValueDesign = defValueDesign;
	}

    @Override
    public String getCompareGroupID(){
        return "5,0,2,4";
    }

	@Override
	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}
	
	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@SimplePropertyAttribute(name = "SelectableRange")
	public String getOptionalRange() {
		return optionalRange;
	}

	public void setOptionalRange(String optionalRange) {
		this.optionalRange = optionalRange;
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		// Marks the list column as a date column with date filter controls for desktop and mobile,
		// single-valued and custom.
		Map<String, Object> col = super.createEntityTreeNode();
		col.put("Type", "DateListColumnAp");
		col.put("CommonFilterApType","CommonDateFilterColumnAp");
		col.put("MobCommonFilterApType","MobCommonDateFilterColumnAp");
		col.put("IsMulti", false);
		col.put("Custom", true);
		return col;
	}

	@Override
	public String getFilterControlType() {
		return "datetime";
	}

	/**
	 * Returns null when no design or function type is set. The four time functions produce a
	 * Variable default whose variable name is the function parameter. toDate deserializes the JSON
	 * parameter into a DateTimeDefValue and lets it build the default. getTodayOrgTZ deserializes
	 * a DateTimeOrgTZDefValue and builds a Reference default from its function name and org field.
	 * A blank parameter or any other function type gives null.
	 */
	private FieldDefValue buildDefValue2() {
		if (getDefValueDesign() == null || getDefValueDesign().getFuncType() == null) {
			return null;
		}
		FieldDefValue defValue2 = null;
		switch (getDefValueDesign().getFuncType()) {

			//时间函数
			case "getToday":
			case "getNow":
			case "getTodaySysTZ":
			case "getNowUserTZ":
				defValue2 = new FieldDefValue();
				defValue2.setDefValueType(FieldDefValueType.Variable);
				defValue2.setVarName(getDefValueDesign().getFuncParameter());
				break;
			case "toDate":
				if (StringUtils.isNotBlank(getDefValueDesign().getFuncParameter())) {
                    DateTimeDefValue toDate = SerializationUtils.fromJsonString(getDefValueDesign().getFuncParameter(), DateTimeDefValue.class);
                    defValue2 =  toDate.buildDefValue2(this);
				}
				break;
			case "getTodayOrgTZ":
				if (StringUtils.isNotBlank(getDefValueDesign().getFuncParameter())) {
                    DateTimeOrgTZDefValue getDateOrgTz = SerializationUtils.fromJsonString(getDefValueDesign().getFuncParameter(), DateTimeOrgTZDefValue.class);
					defValue2 = new FieldDefValue();
					defValue2.setDefValueType(FieldDefValueType.Reference);
					defValue2.setFuncName(getDateOrgTz.getFuncName());
					defValue2.setFuncParameter(getDateOrgTz.getOrgField());
				}
				break;
			default:
				break;
		}
		return defValue2;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		// Only when privacyType is nonzero and the base returned a property: the DateTimeProp
		// takes the privacy type and has encryption turned off, and a PrivacyProp is registered
		// beside it. For example, name bizdate with alias fbizdate gives bizdate_pr and
		// fbizdate_pr.
		DynamicProperty prop = super.registerProperty(dt);
		if (privacyType != 0 && prop != null) {
			// Without a field name there is no column, so the companion gets an empty alias and is
			// also ignored by the database.
			boolean dbIgnore = StringUtils.isBlank(this.getFieldName());
			((DateTimeProp)prop).setPrivacyType(this.getPrivacyType());
			((DateTimeProp)prop).setEncrypt(false);
			PrivacyProp property = new PrivacyProp();
			property.setName(prop.getName() + "_pr");
			property.setAlias(dbIgnore ? "" : prop.getAlias() + "_pr");
			property.setDbIgnore(dbIgnore);
			property.setOriginalPropKey(this.getKey());
			dt.registerSimpleProperty(property);
		}
		return prop;
	}

	/**
	 * Returns null when no bound is set; otherwise it converts the bound the same way the editor
	 * does, so formula errors surface here as KDBizException.
	 */
	public Date getDesignMinDate() {
		if (StringUtils.isBlank(this.getMinDate())){
			return null;
		}
		return toDate(dateFormat, this.getMinDate());
	}

	public Date getDesignMaxDate() {
		if (StringUtils.isBlank(this.getMaxDate())){
			return null;
		}
		return toDate(dateFormat, this.getMaxDate());
	}

	/**
	 * Exposes the default built from DefValueDesign for callers outside setDynamicProperty.
	 */
	public FieldDefValue buildDesignDefValue() {
    	return buildDefValue2();
	}


    @Override
    public String getMobTableColFieldType() {
        return DateMobTableColumnAp.class.getName();
    }
}
