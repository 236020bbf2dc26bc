/*
 * Describes an amount field whose precision and scale come from a small precision-type table
 * rather than only from the inherited decimal settings. Its control field is the currency field
 * named by currencyFieldId. The overridden getPrecision and getScale route every read through that
 * table, so the built property, the client editor map and anything else reading them all see the
 * mapped values. When a privacy type is set, property registration also adds a companion "_pr"
 * property beside the amount property.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IPrivacyField;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.AmountMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 金额字段，其控制字段为币别
 */
@SdkPublic
public class AmountField extends DecimalField implements IPrivacyField {

	private static final long serialVersionUID = 6389558655740831409L;
	
	/**
	 * 控制字段id
	 */
	private String currencyFieldId;
	
	/**
	 *  金额精度类型
	 */
	private int amountPrecisionType = 0;
	
	/**
	 * 脱敏类型
	 */
	private int privacyType;

	@SimplePropertyAttribute
	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}
	
	/**
	 * Type 0 is the default and is a key of the mapping table, so a new field reports precision 23
	 * and scale 10 until the type is changed.
	 */
	@SimplePropertyAttribute(name="AmountPrecisionType")
	@DefaultValueAttribute("0")
	public int getAmountPrecisionType() {
		return amountPrecisionType;
	}
	
	public void setAmountPrecisionType(int amountPrecisionType) {
		this.amountPrecisionType = amountPrecisionType;
	}

	@Override
	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@Override
	public Field<?> getControlField() {
		// The result is whatever getFieldById yields for currencyFieldId; createEditor treats a
		// null result by falling back to a main-currency marker.
		return entityMetadata.getFieldById(currencyFieldId);
	}

	@Override
	protected DecimalProp createDynamicProperty() {
		return new AmountProp();
	}

	@Override
	protected void setDynamicProperty(DecimalProp prop) {
		super.setDynamicProperty(prop);
		prop.setEncrypt(this.isEncrypt());
		
		AmountProp amountProp = (AmountProp) prop;
		// this.getScale() is already mapped by the override, so mapping it again with the same
		// type gives the same value; for type 1 the property gets scale 4 and precision 19.
		amountProp.setScale(AmountPrecisionMapping.getScaleById(this.getAmountPrecisionType(), this.getScale()));
		amountProp.setPrecision(AmountPrecisionMapping.getPrecisionById(this.getAmountPrecisionType(), this.getPrecision()));
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new AmountEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		Field<?> fld = entityMetadata.getFieldById(currencyFieldId);
		if (fld != null) {
			// The client editor links to the currency field by its lowercase key; when no currency
			// field resolves it points at "_MainCurrency_" instead.
			editor.put("sf", fld.getKey().toLowerCase());
		} else {
			editor.put("sf", "_MainCurrency_");
		}
		editor.put("nt", "amount");
		// isAssignableFrom holds only when the runtime class is AmountField itself, so subclasses
		// leave precision and scale out of this map and keep whatever the parent editor wrote.
		if (this.getClass().isAssignableFrom(AmountField.class)) {
			editor.put("pc", AmountPrecisionMapping.getPrecisionById(this.getAmountPrecisionType(), this.getPrecision()));
			editor.put("sc", AmountPrecisionMapping.getScaleById(this.getAmountPrecisionType(), this.getScale()));
		}
		return editor;
	}

	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
		// The currency reference is replaced only when idMap has an entry for the current id;
		// otherwise it stays unchanged.
		String newid = idMap.get(this.getCurrencyFieldId());
		if (newid != null) {
			this.setCurrencyFieldId(newid);
		}
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		Map<String,Object> col = super.createEntityTreeNode();
		col.put("DataType", "amount");
		col.put("Encrypt", isEncrypt());
		return col;
	}
	
	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		DynamicProperty prop = super.registerProperty(dt);
		// With a privacy type set, the amount property carries that type and is not encrypted, and
		// a separate PrivacyProp is registered: property "amount" with alias "famount" gains
		// "amount_pr" with alias "famount_pr". With a blank field name the companion gets an empty
		// alias and is ignored by the database.
		if (privacyType != 0 && prop != null) {
			boolean dbIgnore = StringUtils.isBlank(getFieldName());
			((DecimalProp) prop).setPrivacyType(privacyType);
			((DecimalProp) prop).setEncrypt(false);
			
			PrivacyProp property = new PrivacyProp();
			property.setName(prop.getName() + "_pr");
			property.setAlias(dbIgnore ? "" : prop.getAlias() + "_pr");
			property.setOriginalPropKey(this.getKey());
			property.setDbIgnore(dbIgnore);
			dt.registerSimpleProperty(property);
		}
		return prop;
	}
	
	/**
	 * 获取当前金额字段对应的精度值，非精度范式转换点
	 * 
	 * @return
	 */
	public int getScaleByPrecisionType(){
		// Reads super.getScale() rather than getScale(), because getScale() is overridden to call
		// this method and would recurse without end.
		return AmountPrecisionMapping.getScaleById(this.getAmountPrecisionType(),super.getScale());
	}
	
	/**
	 * 获取当前金额字段对应的长度值，非精度范式转换点
	 * 
	 * @return
	 */
	public int getPrecisionByPrecisionType(){
		return AmountPrecisionMapping.getPrecisionById(this.getAmountPrecisionType(),super.getPrecision());
	}
	
	/**
	 * 精度范式
	 */
	static class AmountPrecisionMapping {
	    /**
	     * Each entry is "precision,scale": type 0 maps to 23 and 10, type 1 maps to 19 and 4.
	     */
	    private static Map<Integer, String> values = new HashMap<Integer, String>();

	    static {
	        values.put(0, "23,10");
	        values.put(1, "19,4");
	    }

	    public static int getPrecisionById(int id, int defaultPrecision) {
	        if (values.containsKey(id)) {
	            String value = values.get(id);
	            // Returns the part before the comma; ids absent from the table yield the supplied
	            // default, which is how unmapped types keep the inherited decimal precision.
	            return Integer.parseInt(value.split(",")[0]);
	        }
	        return defaultPrecision;
	    }

	    public static int getScaleById(int id, int defaultScale) {
	        if (values.containsKey(id)) {
	            String value = values.get(id);
	            return Integer.parseInt(value.split(",")[1]);
	        }
	        return defaultScale;
	    }
	}
	
	@Override
	public int getPrecision() {
		return this.getPrecisionByPrecisionType();
	}
	
	@Override
	public int getScale() {
		return this.getScaleByPrecisionType();
	}

	@Override
	public String getMobTableColFieldType() {
		return AmountMobTableColumnAp.class.getName();
	}
}
