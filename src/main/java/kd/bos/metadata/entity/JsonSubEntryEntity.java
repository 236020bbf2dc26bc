/*
 * Sub-entry whose rows are not kept in a table of their own but serialized as JSON text into a
 * column (FieldName) of the parent entry's table. genAddSubEntryField adds the text field for that
 * column to the parent entry.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class JsonSubEntryEntity extends SubEntryEntity {
	private static final int JSON_TEXT_LENGTH = 4000;
	private String fieldName;

	@SimplePropertyAttribute(name = "FieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/** Key of the parent-entry text field holding this sub-entry's rows. */
	public String getJsonFieldKey() {
		return getKey() + "_json";
	}

	/**
	 * Adds the JSON text field (column FieldName) under the parent entry unless it is already there
	 * or no column is set, then rebuilds the index.
	 */
	public void genAddSubEntryField(EntityMetadata entityMetadata) {
		if (StringUtils.isBlank(fieldName) || entityMetadata.getFieldByKey(getJsonFieldKey()) != null) {
			return;
		}
		TextAreaField field = new TextAreaField();
		field.setId(getId() + "_json");
		field.setKey(getJsonFieldKey());
		field.setName(getName());
		field.setFieldName(fieldName);
		field.setMaxLength(JSON_TEXT_LENGTH);
		field.setParentId(getParentId());
		field.setEntityMetadata(entityMetadata);
		entityMetadata.getItems().add(field);
		entityMetadata.createIndex(true);
	}

	@Override
	protected void registerProperties(EntryType dt) {
		super.registerProperties(dt);
		dt.setAlias("");
		dt.setDbIgnore(true);
	}
}
