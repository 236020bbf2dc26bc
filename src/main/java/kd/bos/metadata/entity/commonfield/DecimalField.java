/*
 * Describes a decimal field in entity metadata: precision, scale, an allowed range written as
 * interval text, a default value and display options. It copies these into a DecimalProp, a number
 * editor map, a server DecimalEdit and a list-column node. The dataScope text is split by four
 * helpers into min and max numbers and their bracket marks, which both setPropDataScope and
 * createEditor use. The default value becomes zero when unset, unless the field allows null.
 */
package kd.bos.metadata.entity.commonfield;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SummaryToField;
import kd.bos.entity.format.IUseRegion;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.DecimalMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 十进制数字字段，支持整数、浮点数
 *
 */
@SdkPublic
public class DecimalField extends Field<DecimalProp> implements IUseRegion
{
	/**
	 * Initial values 23 and 10 match the DefaultValueAttribute values on getPrecision and
	 * getScale.
	 */
	private int precision = 23;
	private int scale = 10;
	/**
	 * Interval text such as "[0,100)": the text before the comma is the minimum and the text after
	 * it is the maximum. A leading "[" or a trailing "]" marks an inclusive end, and an empty side
	 * means no bound, as in "(,50]".
	 */
	private String dataScope;
	private BigDecimal defValue;
	private boolean zeroShow;
	private boolean useRegion;
	private LocaleString emptyText;
	private LocaleString lockedEmptyTip;
	private SummaryToField summaryToField;

	public DecimalField()
	{
		defValueType = 1;
	}

    /*
     * (non-Javadoc)
     * @see kd.bos.metadata.entity.commonfield.Field#createDynamicProperty()
     */
    @Override
    protected DecimalProp createDynamicProperty() {
        return new DecimalProp();
    }

    /*
     * (non-Javadoc)
     * @see kd.bos.metadata.entity.commonfield.Field#setDynamicProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicProperty)
     */
    @Override
    protected void setDynamicProperty(DecimalProp prop) {
        super.setDynamicProperty(prop);
        prop.setEnableNull(isEnableNull());
        // getDefValue returns null only when nulls are allowed and no default is set; in that case
        // both default slots on the prop are cleared. Otherwise the prop gets the value, which is
        // zero when unset.
        if(this.isEnableNull() && StringUtils.isBlank(this.getDefValue())){
        	prop.setDefValue((BigDecimal)null);
        	prop.setDefaultValue((BigDecimal)null);
        } else {
        	prop.setDefValue(this.getDefValue());
        }
        // The control field's key is copied so the prop can refer to it by name, matching
        // createEntityTreeNode.
        Field<?> field = getControlField();
        if (field != null) {
            prop.setControlPropName(field.getKey());
        }
        prop.setPrecision(getPrecision());
        prop.setScale(getScale());
        setPropDataScope(prop);
        prop.setUseRegion(useRegion);
		prop.setZeroShow(isZeroShow());
		prop.setSummaryToField(getSummaryToField());
    }

	/**
	 * The dataScope text is copied to the prop only when at least one bound parses; a bound that
	 * is not a number is a LEVEL_ERROR build error. Inclusion flags are only ever set to true, never
	 * cleared. For "[0,100)", min is 0 with inclMin true and max is 100 with inclMax left as it was.
	 */
	private void setPropDataScope(DecimalProp prop) {
		String minDataScope = getMinDataScope();
		String maxDataScope = getMaxDataScope();
		BigDecimal min = null, max = null;
		try {
			if (StringUtils.isNotBlank(minDataScope)) {
				min = new BigDecimal(minDataScope);
			}
			if (StringUtils.isNotBlank(maxDataScope)) {
				max = new BigDecimal(maxDataScope);
			}
		} catch (NumberFormatException e) {
			addBuildError(ErrorInfo.LEVEL_ERROR, "DataScope", String.format(ResManager.loadKDString("“%s”的数据范围“%s”不是有效的数值范围。",
					"DecimalField_0", "bos-metadata", new Object[0]), getName(), getDataScope()));
		}
		if (min != null) {
			prop.setDataScope(getDataScope());
			prop.setMin(min);
			if(StringUtils.equals("[", getMinDataScopeMark())){
				prop.setInclMin(true);
			}
		}
		if (max != null) {
			prop.setDataScope(getDataScope());
			prop.setMax(max);
			if(StringUtils.equals("]", getMaxDataScopeMark())){
				prop.setInclMax(true);
			}
		}
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("23")
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@Override
	public int getFieldDBType() {
		return Types.DECIMAL;
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("10")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@SimplePropertyAttribute(name = "DataScope")
	public String getDataScope() {
		return dataScope;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	@SimplePropertyAttribute(name = "ZeroShow")
	public boolean isZeroShow() {
		return zeroShow;
	}
	
	@SuppressWarnings("Duplicates")
	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString value) {
		this.emptyText = value;
	}
	
	@SimplePropertyAttribute
	public LocaleString getLockedEmptyTip() {
		return lockedEmptyTip;
	}

	public void setLockedEmptyTip(LocaleString lockedEmptyTip) {
		this.lockedEmptyTip = lockedEmptyTip;
	}

	@ComplexPropertyAttribute
	public SummaryToField getSummaryToField() {
		return summaryToField;
	}

	public void setSummaryToField(SummaryToField summaryToField) {
		this.summaryToField = summaryToField;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new DecimalEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		// Short keys carry the number type, precision, scale and zero-show flag. min and max, each
		// with its bracket mark, are sent only when that side of dataScope is non-blank.
		editor.put("type", "number");
		editor.put("nt","D");
		editor.put("pc", this.getPrecision());
		editor.put("sc", this.getScale());
		editor.put("zs",this.isZeroShow());
		String maxString = getMaxDataScope();
		if (!StringUtils.isBlank(maxString)) {
			editor.put("max", new BigDecimal(maxString));
			editor.put("maxm", getMaxDataScopeMark());
		}
		String minString = getMinDataScope();
		if (!StringUtils.isBlank(minString)) {
			editor.put("min", new BigDecimal(minString));
			editor.put("minm", getMinDataScopeMark());
		}
		if(StringUtils.isNotBlank(getEmptyText())){
			editor.put("emptytip", getEmptyText()); //kd.bos.dataentity.entity.LocaleString，会被序列化
		}
		
		if(StringUtils.isNotBlank(getLockedEmptyTip())){
			editor.put("lockedemptytip", getLockedEmptyTip()); //kd.bos.dataentity.entity.LocaleString，会被序列化
		}

		editor.put("roundMethod", "1");
		return editor;
	}

	public String getMaxDataScope() {
		// Takes the text after the comma and cuts it at the first "]" or ")". For "[0,100)" the
		// text is "100)", which becomes "100"; a blank result is returned unchanged.
		String scope = StringUtils.substringAfter(this.dataScope, ",");
		if (StringUtils.isBlank(scope)) {
			return scope;
		}
		int subIndex = scope.indexOf("]");
		if (subIndex >= 0) {
			scope = scope.substring(0, subIndex);
		}
		subIndex = scope.indexOf(")");
		if (subIndex >= 0) {
			scope = scope.substring(0, subIndex);
		}
		return scope;
	}

	public String getMinDataScope() {
		// Takes the text before the comma and drops everything up to the opening bracket. "[0"
		// gives "0", while "(" from "(,50]" gives an empty string, meaning no lower bound.
		String scope = StringUtils.substringBefore(this.dataScope, ",");
		if (StringUtils.isBlank(scope)) {
			return scope;
		}
		int subIndex = scope.indexOf("[");
		if (subIndex >= 0) {
			scope = scope.substring(subIndex + 1);
		}
		subIndex = scope.indexOf("(");
		if (subIndex >= 0) {
			scope = scope.substring(subIndex + 1);
		}
		return scope;
	}

	public String getMaxDataScopeMark() {
		if (StringUtils.isBlank(this.dataScope)) {
			return "";
		} else if (!this.dataScope.endsWith(")") && !this.dataScope.endsWith("]")) {
			return "";
		}
		// For text with only one kind of closing bracket, lastIndexOf returns -1 for the missing
		// one, and -1 & n equals n. For "[0,100)" that is -1 & 6 = 6, which yields ")".
		int lastIndex = this.dataScope.lastIndexOf("]") & this.dataScope.lastIndexOf(")");
		return this.dataScope.substring(lastIndex, lastIndex + 1);
	}

	public String getMinDataScopeMark() {
		if (StringUtils.isBlank(this.dataScope)) {
			return "";
		} else if (!this.dataScope.startsWith("(") && !this.dataScope.startsWith("[")) {
			return "";
		}
		// The first character is returned only after it has been checked to be "(" or "[".
		return this.dataScope.substring(0, 1);
	}
	
	@SimplePropertyAttribute
	public BigDecimal getDefValue() {
		// Callers that do not allow null never see null here; an unset default reads as
		// BigDecimal.ZERO.
		if (this.isEnableNull() && this.defValue == null) {
			return null;
		}
		return this.defValue == null ? BigDecimal.ZERO : this.defValue;
	}
	
	public void setDefValue(BigDecimal defValue) {
		this.defValue = defValue;
	}

    @Override
    public String getCompareGroupID(){
        return "0,4,15";
    }

	@Override
	public String getFilterControlType() {
		return "number";
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> col = super.createEntityTreeNode();
		// Marks the list column as decimal and passes zero-show, plus the control field's key when
		// getControlField finds one.
		col.put("DataType", "decimal");
		col.put("Type", "DecimalListColumnAp");
		col.put("ZeroShow", this.isZeroShow());
		Field<?> field = getControlField();
		if (field != null) {
			col.put("ControlPropName", field.getKey());
		}
		return col;
	}

	public void setUseRegion(boolean useRegion) {
		this.useRegion = useRegion;
	}

	/**
	 * 是否需要格式化
	 */
	private boolean isNeedFormat = false; 

	@SimplePropertyAttribute(name = "NeedFormat")
	@DefaultValueAttribute("false")
	public boolean isNeedFormat() {
		return isNeedFormat;
	}

	public void setNeedFormat(boolean isNeedFormat) {
		this.isNeedFormat = isNeedFormat;
	}

	@Override
	public String getMobTableColFieldType() {
		return DecimalMobTableColumnAp.class.getName();
	}
}
