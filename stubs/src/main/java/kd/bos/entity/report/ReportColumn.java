// Stand-in for the platform's report column: caption, field key and type, and the reference, currency and unit settings of a column.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn {
	private LocaleString caption;
	private String fieldKey;
	private String fieldType;
	private String currencyField;
	private String measureUnitField;
	private String entityId;
	private String displayProp;
	private String refBasedataProp;

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getCurrencyField() {
		return currencyField;
	}

	public void setCurrencyField(String currencyField) {
		this.currencyField = currencyField;
	}

	public String getMeasureUnitField() {
		return measureUnitField;
	}

	public void setMeasureUnitField(String measureUnitField) {
		this.measureUnitField = measureUnitField;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public String getRefBasedataProp() {
		return refBasedataProp;
	}

	public void setRefBasedataProp(String refBasedataProp) {
		this.refBasedataProp = refBasedataProp;
	}
}
