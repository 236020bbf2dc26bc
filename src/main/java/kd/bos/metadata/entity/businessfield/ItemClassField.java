/*
 * Describes a base data field whose base data type is chosen per row by a companion
 * ItemClassTypeField, named by typeFieldId. Referenced properties, base data filters and the
 * runtime ItemClassProp all come from that companion field's item classes, so typeFieldId must
 * resolve on the same entityMetadata before building; otherwise setBasedataProp records a build
 * error. List columns are limited to id, number and name of the referenced data.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

import org.jetbrains.annotations.NotNull;

/**
 * 多类别基础资料字段
 *
 */
@SdkPublic
public class ItemClassField extends BasedataField {
	private static final String BOS_METADATA = "bos-metadata";
	/**
	 * Id of the ItemClassTypeField on the same entity that selects the base data type for each
	 * row.
	 */
	private String typeFieldId;

	public ItemClassField()
	{
		this.defValueType = 0;
	}

	@SimplePropertyAttribute
	public String getTypeFieldId() {
		return typeFieldId;
	}

	public void setTypeFieldId(String typeFieldId) {
		this.typeFieldId = typeFieldId;
	}

	@Override
	@SimplePropertyAttribute
	public String getEditSearchProp() {
		// The edit search property always mirrors the display property; no separate value is
		// stored.
		return super.getDisplayProp();
	}

	public String getCompareGroupID() {
		return "8";
	}

	public void addRefBasedata(Map<String, Set<String>> refObjectProps)
	{
		// The looked-up field is cast to ItemClassTypeField; a missing field adds nothing. Each
		// item class registers its referenced properties under its own base entity id, so a type
		// field with two classes contributes two entries.
		ItemClassTypeField field = (ItemClassTypeField)this.entityMetadata.getFieldById(getTypeFieldId());
		if (field != null) {
			for (RefBasedata refBasedata : field.getRefBasedatas()) {
				super.addRefProps(refObjectProps, refBasedata.getBaseEntityId(), super.getRuntimeRefProps(refBasedata.getRefProps()));
			}
		}
	}

	public Field<?> getControlField() {
		return this.entityMetadata.getFieldById(this.typeFieldId);
	}

	@Override
	protected BasedataProp createDynamicProperty()
	{
		return new ItemClassProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new ItemClassEdit();
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		List cols = new ArrayList();
		// Unless all nodes are requested, a field without a field name yields an empty list.
		if ((!isAllNode) && (StringUtils.isBlank(getFieldName()))) {
			return cols;
		}
		// For a field with key "k", the three columns get ids "k.id", "k.number" and "k.name",
		// each captioned from this field's name.
		cols.add(createEntityNode("id", getName().toString()));
		cols.add(createEntityNode("number", 
				String.format(ResManager.loadKDString("%s.编码", "ItemClassField_0", "bos-metadata", new Object[0]), 
						new Object[] { getName().toString() })));
		cols.add(createEntityNode("name", 
				String.format(ResManager.loadKDString("%s.名称", "ItemClassField_1", "bos-metadata", new Object[0]), 
						new Object[] { getName().toString() })));
		return cols;
	}

	@NotNull
	private Map<String, Object> createEntityNode(String fieldPropName, String name) {
		// Each column is a flat, non-entry, single-value basedata column; only its id and caption
		// vary. IsFieldPropAliasEmpty records whether this field has no field name.
		Map<String, Object> colNumber = new HashMap(23);
		colNumber.put("Id", String.format("%s.%s", new Object[] { getKey(), fieldPropName }));
		colNumber.put("Type", "ListColumnAp");
		colNumber.put("DataType", "basedata");
		colNumber.put("Name", name);
		colNumber.put("CreateType", Integer.valueOf(1));
		colNumber.put("compareGroupId", "0,1,2,3");
		colNumber.put("IsMulti", Boolean.valueOf(false));
		colNumber.put("Custom", Boolean.valueOf(false));
		colNumber.put("SeqType", "NotSeq");
		colNumber.put("EntryEntity", Boolean.valueOf(false));
		colNumber.put("IsBaseData", Boolean.valueOf(true));
		colNumber.put("ClientType", "text");
		colNumber.put("FilterApType", "FilterColumnAp");
		colNumber.put("CommonFilterApType", "CommonFilterColumnAp");
		colNumber.put("SchemeFilterApType", "SchemeFilterColumnAp");
		colNumber.put("IsFieldPropAliasEmpty", Boolean.valueOf(StringUtils.isBlank(getFieldName())));
		colNumber.put("FieldType", getClass().getSimpleName());
		return colNumber;
	}

	@Override
	protected void setBasedataProp(BasedataProp prop) {
		// The runtime property stores the type field's key in lower case, together with the
		// display, edit search and show-used settings; a missing type field records a TypeFieldId
		// build error instead.
		Field<?> fld = this.entityMetadata.getFieldById(this.typeFieldId);
		if (fld != null) {
			ItemClassProp itemClassProp = (ItemClassProp)prop;
			itemClassProp.setTypePropName(fld.getKey().toLowerCase());
			itemClassProp.setDisplayProp(getDisplayProp());
			itemClassProp.setEditSearchProp(getEditSearchProp());
			itemClassProp.setShowUsed(isShowUsed());
		} else {
			addBuildError(ErrorInfo.LEVEL_ERROR, "TypeFieldId", 
					String.format(ResManager.loadKDString("多类别基础资料【%s】的基础资料类型未设置。", 
							"ItemClassField_2", "bos-metadata", new Object[0]), new Object[] { getName() }));
		}

		// The org property is set only when an org field id is given and resolves; an unresolved
		// id is silently ignored.
		if (!StringUtils.isBlank(getOrgFieldId())) {
			Field<?> field = this.entityMetadata.getFieldById(getOrgFieldId());
			if (field != null) {
				prop.setOrgProp(field.getKey().toLowerCase());
			}
		}

		// Default values are copied in both branches, even after a type-field error.
		prop.setDefValue(getDefValue());
		prop.setDefValue2(buildFieldDefValue());
	}

	@Override
	public void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		// Emits one BaseDataFieldFilter runtime meta for each item class that has both a base
		// entity id and a filter; classes lacking either are skipped. For example, key "k" and
		// entity number "n" give the meta key "k.n".
		ItemClassTypeField classTypeField = (ItemClassTypeField)getControlField();
		if (classTypeField != null) {
			for (ItemClass itemClass : classTypeField.getItemTypes()) {
				if ((!StringUtils.isNotBlank(itemClass.getBaseEntityId())) || 
						(itemClass.getFilter() == null))
					continue;
				// A new reader is made per class, and it uses the build context's upgrade strategy
				// when one is available.
				MetadataReader reader = new MetadataReader();
				if (this.entityMetadata != null) {
					MetaBuildContext context = this.entityMetadata.getBuildContext();
					if (context != null) {
						reader.setUpgradeStrategy(context.getUpgradeStrategy());
					}
				}
				String entityNumber = reader.getEntityNumberById(itemClass.getBaseEntityId());

				RuntimeEntityMeta meta = createRuntimeEntityMeta();
				meta.setKey(getKey() + "." + entityNumber);
				meta.setType(RuntimeMetaType.BaseDataFieldFilter.getValue());
				meta.setData(itemClass.getFilter() == null ? "" 
						: SerializationUtils.toJsonString(itemClass.getFilter()));
				metas.add(meta);
			}
		}
	}

	@Override
	public int getFieldDBType()
	{
		return Types.BIGINT;
	}
}
