/*
 * Builds the designer metadata for a flex field: a field tied to a flex type and to another base
 * data field on the same entity, named by refBaseFieldId. Setting the flex type picks a display
 * property from the type's definition. When the runtime FlexProp is built, that display property
 * and the referenced field's key are copied into it, and setDynamicProperty records build errors
 * when the type or the reference is missing. The client editor map also carries the referenced
 * field's control key and any batch-input setting found on the matching form control. For that
 * reason entityMetadata must be set whenever refBaseFieldId is non-null.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.FlexEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.FlatFieldAp;
import kd.sdk.annotation.SdkPublic;

/**
 * 弹性域字段元数据
 *
 */
@SdkPublic
public class FlexField extends Field<FlexProp> {
	private int flexType;
	private String refBaseFieldId;
	/**
	 * Starts as "name" and only changes in setFlexType, and only when the flex type supplies one
	 * of the three recognised codes.
	 */
	private String displayProperty="name";
	private LocaleString emptyText;
	private String refFlexPropField;

	/**
	 * 关联弹性域属性标识
	 */
	@SimplePropertyAttribute(name = "RefFlexPropField")
	public String getRefFlexPropField() {
		return refFlexPropField;
	}

	public void setRefFlexPropField(String refFlexPropField) {
		this.refFlexPropField = refFlexPropField;
	}

	/**
	 * 快捷录入
	 */
	private boolean is_ShowFrequent;

	/**
	 * 快捷录入
	 * @return 快捷录入
	 */
	@SimplePropertyAttribute(name = "ShowFrequent")
	public boolean isShowFrequent() {
		return this.is_ShowFrequent;
	}

	public void setShowFrequent(boolean isShowFrequent) {
		this.is_ShowFrequent = isShowFrequent;
	}

	@SimplePropertyAttribute
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString value) {
		this.emptyText = value;
	}

	public FlexField()
	{
		this.defValueType = 0;
		this.mustInputType = 0;
	}

	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}

	@SimplePropertyAttribute
	public int getFlexType() {
		return this.flexType;
	}

	/**
	 * Stores the type first, then derives displayProperty from the type's display code: "1" gives
	 * "number", "2" gives "name", "3" gives "number,name". A zero type, a blank code or any other
	 * code keeps the previous displayProperty, so calling with 0 after a non-zero type keeps the
	 * value that type chose.
	 */
	public void setFlexType(int flexType) {
		this.flexType = flexType;
		if (flexType != 0) {
			FlexType flexTypeObject = FlexEntityMetaUtils.getFlexType(flexType);
			String flexDefDispProperty = flexTypeObject.getDisplayProperty();
			if (StringUtils.isNotBlank(flexDefDispProperty)) {
				if (flexDefDispProperty.equals("1")) {
					this.displayProperty = "number";
				} else if (flexDefDispProperty.equals("2")) {
					this.displayProperty = "name";
				} else if (flexDefDispProperty.equals("3")) {
					this.displayProperty = "number,name";
				}
			}
		}
	}

	@SimplePropertyAttribute
	public String getRefBaseFieldId() {
		return this.refBaseFieldId;
	}

	public void setRefBaseFieldId(String refBaseFieldId) {
		this.refBaseFieldId = refBaseFieldId;
	}

	@Override
	protected FieldEdit createServerEditor() {
		// The server editor receives the flex type id and the frequent-entry flag held on this
		// field.
		FlexEdit flexEdit = new FlexEdit();
		flexEdit.setFlexTypeId(this.flexType);
		flexEdit.setBasedataShowFrequent(is_ShowFrequent);
		return flexEdit;
	}

	@Override
	public FlexProp createDynamicProperty() {
		FlexProp prop = new FlexProp();

		// The base property key is set only when the id resolves on the current entity; an
		// unresolved id leaves it unset without an error here, since setDynamicProperty checks
		// only for an empty id.
		if ((this.refBaseFieldId != null) && (this.entityMetadata.getFieldById(this.refBaseFieldId) != null)) {
			prop.setBasePropertyKey(this.entityMetadata.getFieldById(this.refBaseFieldId).getKey());
		}
		prop.setDisplayProp(this.displayProperty);
		return prop;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "flexfield");
		// majorKey is added under the same guard because getMajorKey falls back to the referenced
		// field's key, which needs that field to exist.
		if ((this.refBaseFieldId != null) && (this.entityMetadata.getFieldById(this.refBaseFieldId) != null)) {
			editor.put("majorKey", getMajorKey());
		}

		if (this.formMetadata != null) {
			// The first form control whose key equals this field's key is used; its
			// "FlexBatchInput" custom property, when present, is passed to the client as
			// batchInput.
			Optional optional = this.formMetadata.getItems().stream().filter(x -> {
				return x.getKey().equals(getKey());
			}).findFirst();
			if (optional.isPresent()) {
				ControlAp<FlexEdit> controlAp = (ControlAp) optional.get();
				if (controlAp.getCustomProperties().containsKey("FlexBatchInput")) {
					editor.put("batchInput", controlAp.getCustomProperties().get("FlexBatchInput"));
				}
			}
		}
		if (StringUtils.isNotBlank(getEmptyText())) {
			editor.put("emptytip", getEmptyText());
		}
		return editor;
	}

	@Override
	protected void setDynamicProperty(FlexProp prop) {
		super.setDynamicProperty(prop);

		// The default-language display name is read after super.setDynamicProperty so that build
		// error messages can name the field.
		String name = prop.getDisplayName().getDefaultItem();
		// A zero flex type records a FlexType build error; a non-zero type is copied to the
		// property, and an empty reference id then records a RefBaseFieldId error. Neither branch
		// stops the build, so the property is still completed below.
		if (getFlexType() != 0) {
			prop.setFlexTypeId(getFlexType());

			if (StringUtils.isEmpty(getRefBaseFieldId())) {
				addBuildError(ErrorInfo.LEVEL_ERROR, "RefBaseFieldId",
						String.format(
								ResManager.loadKDString("%s：关联的基础资料不能为空。", "FlexField_2", "bos-metadata", new Object[0]),
								new Object[] { name }));
			}
		} else {
			addBuildError(ErrorInfo.LEVEL_ERROR, "FlexType",
					String.format(
							ResManager.loadKDString("%s：“弹性域类型”不能为空。", "FlexField_3", "bos-metadata", new Object[0]),
							new Object[] { name }));
		}
		// These two settings are applied whatever errors were recorded above.
		prop.setDbIgnore(true);
		prop.setMustInput(isMustInput());
	}

	/**
	 * After item ids are remapped, the reference is rewritten only when idMap has an entry for the
	 * old id; an unmapped reference keeps its old id.
	 */
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
		String newid = idMap.get(getRefBaseFieldId());
		if (newid != null) {
			setRefBaseFieldId(newid);
		}
	}

	@Override
	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> col = super.createEntityTreeNode();
		col.put("Type", "FlexListColumnAp");
		col.put("SchemeFilterApType", "FlexSchemeFilterColumnAp");
		return col;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}

	public Field<?> getControlField() {
		return this.entityMetadata.getFieldById(this.refBaseFieldId);
	}

	/**
	 * Returns the key of the first form control that is a FieldAp, but not a FlatFieldAp, and is
	 * bound to refBaseFieldId. When there is no form metadata or no such control, it falls back to
	 * the referenced field's key. It needs refBaseFieldId to be non-null and resolvable.
	 */
	private String getMajorKey() {
		if (this.formMetadata != null) {
			List<ControlAp<?>> items = this.formMetadata.getItems();
			for (ControlAp controlAp : items) {
				if (((controlAp instanceof FieldAp))
						&& (StringUtils.isNotBlank(((FieldAp) controlAp).getFieldId()))
						&& (this.refBaseFieldId.equals(((FieldAp) controlAp).getFieldId()))
						&& (!(controlAp instanceof FlatFieldAp))) {
					return controlAp.getKey();
				}
			}
		}
		return this.entityMetadata.getFieldById(this.refBaseFieldId).getKey();
	}
}
