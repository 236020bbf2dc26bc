/*
 * Base of the fields that reference one base data entity (BasedataField and its subclasses,
 * MasterIdField). Holds the referenced entity id, display and search properties, referenced
 * properties, filter, org field, default value and its design, and fills the runtime BasedataProp
 * (setBasedataProp), the server BasedataEdit and the client editor map from them. The list-column
 * tree of the field is the referenced entity's tree (createRefBasedataTreeNodes).
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.RefProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.bos.metadata.exception.ErrorInfo;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractBasedataField<T extends BasedataProp> extends Field<T> implements IBasedataField {
	private static final String BOS_METADATA = "bos-metadata";
	private String baseEntityId;
	private String displayProp = "name";
	private String editSearchProp = "number";
	private List<RefProp> refProps = new ArrayList<>();
	private FilterCondition filter;
	private String orgFieldId;
	private boolean showUsed = true;
	private boolean editRefProp;
	private String defValue;
	private DefValueDesign defValueDesign;
	private LocaleString emptyText;

	@SimplePropertyAttribute(name = "BaseEntityId")
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@SimplePropertyAttribute(name = "DisplayProp")
	@DefaultValueAttribute("name")
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@SimplePropertyAttribute(name = "EditSearchProp")
	@DefaultValueAttribute("number")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	@CollectionPropertyAttribute(name = "RefProps", collectionItemPropertyType = RefProp.class)
	public List<RefProp> getRefProps() {
		return refProps;
	}

	@ComplexPropertyAttribute(name = "Filter")
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	@SimplePropertyAttribute(name = "OrgFieldId")
	public String getOrgFieldId() {
		return orgFieldId;
	}

	public void setOrgFieldId(String orgFieldId) {
		this.orgFieldId = orgFieldId;
	}

	@SimplePropertyAttribute(name = "ShowUsed")
	@DefaultValueAttribute("true")
	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	/** Whether properties shown from the referenced data (BasedataPropField) may be edited. */
	@SimplePropertyAttribute(name = "EditRefProp")
	public boolean isEditRefProp() {
		return editRefProp;
	}

	public void setEditRefProp(boolean editRefProp) {
		this.editRefProp = editRefProp;
	}

	@SimplePropertyAttribute(name = "DefValue")
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@ComplexPropertyAttribute(name = "DefValueDesign")
	public DefValueDesign getDefValueDesign() {
		return defValueDesign;
	}

	public void setDefValueDesign(DefValueDesign defValueDesign) {
		this.defValueDesign = defValueDesign;
	}

	@SimplePropertyAttribute(name = "EmptyText")
	public LocaleString getEmptyText() {
		return emptyText;
	}

	public void setEmptyText(LocaleString emptyText) {
		this.emptyText = emptyText;
	}

	public BasedataTypeEnum getBasedataTypeEnum() {
		return BasedataTypeEnum.BaseData;
	}

	private MetaBuildContext getBuildContext() {
		return entityMetadata == null ? null : entityMetadata.getBuildContext();
	}

	/** Merged runtime model of the referenced entity; null without an entity id. */
	public EntityMetadata getRefBaseEntityMeta() {
		String id = getBaseEntityId();
		if (StringUtils.isBlank(id)) {
			return null;
		}
		return BasedataEntitymetaReader.readRuntimeEntityMeta(id, getBuildContext());
	}

	/** Id of the entity with the given number, for fields whose referenced entity is fixed. */
	protected static String getEntityIdByNumber(String number) {
		return MetadataDao.getIdByNumber(number, MetaCategory.Entity);
	}

	/** Runtime type of the referenced entity reduced to the referenced properties. */
	public BasedataEntityType getBasedataEntityType() {
		String number = StringUtils.isBlank(getBaseEntityId()) ? null : MetadataDao.getEntityNumberById(getBaseEntityId());
		if (number == null) {
			return null;
		}
		return (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(number, getRuntimeRefProps());
	}

	@Override
	public List<String> getRuntimeRefProps() {
		return getRuntimeRefProps(getRefProps());
	}

	@Override
	public RuntimeEntityMeta createRuntimeEntityMeta() {
		return entityMetadata.createRuntimeEntityMeta();
	}

	/** Default-value function that this field type offers ("getBasedata"). */
	protected String getFunctionName() {
		return "getBasedata";
	}

	/** A Function default when the design uses this field's function; null without a design. */
	protected FieldDefValue buildFieldDefValue() {
		DefValueDesign design = getDefValueDesign();
		if (design == null) {
			return null;
		}
		FieldDefValue defValue2 = new FieldDefValue();
		if (StringUtils.equals(getFunctionName(), design.getFuncType())) {
			defValue2.setDefValueType(FieldDefValueType.Function);
			defValue2.setFuncName(design.getFuncType());
			defValue2.setFuncParameter(design.getFuncParameter());
		}
		return defValue2;
	}

	/**
	 * Resolves the referenced entity number (a LEVEL_ERROR entry when the id is unset or unknown) and
	 * copies display, search, org, default and show-used settings.
	 */
	protected void setBasedataProp(BasedataProp prop) {
		String name = getName() == null ? getKey() : getName().toString();
		if (StringUtils.isBlank(getBaseEntityId())) {
			addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("“%s”关联的“基础资料类型”不能为空。",
					"AbstractBasedataField_0", BOS_METADATA), name));
		} else {
			MetadataReader reader = new MetadataReader();
			if (getBuildContext() != null) {
				reader.setUpgradeStrategy(getBuildContext().getUpgradeStrategy());
			}
			String number = reader.getEntityNumberById(getBaseEntityId());
			if (number == null) {
				addBuildError(ErrorInfo.LEVEL_ERROR, "BaseEntityId", String.format(ResManager.loadKDString("%s关联的基础资料不存在。",
						"AbstractBasedataField_1", BOS_METADATA), name));
			}
			prop.setBaseEntityId(number);
		}
		prop.setDisplayProp(getDisplayProp());
		prop.setEditSearchProp(getEditSearchProp());
		if (StringUtils.isNotBlank(getOrgFieldId()) && entityMetadata != null) {
			Field<?> org = entityMetadata.getFieldById(getOrgFieldId());
			if (org != null) {
				prop.setOrgProp(org.getKey().toLowerCase());
			}
		}
		prop.setDefValue(getDefValue());
		prop.setDefValue2(buildFieldDefValue());
		prop.setShowUsed(isShowUsed());
	}

	protected void setServerBasedataEditor(BasedataEdit editor) {
		editor.setDisplayProp(getDisplayProp());
		editor.setEditSearchProp(getEditSearchProp());
		editor.setShowUsed(isShowUsed());
	}

	protected void setClientBasedataEditor(Map<String, Object> ctl) {
		ctl.put("type", "basedata");
		setDisplayPropCtl(ctl, getDisplayProp(), "dsp", "con");
		setDisplayPropCtl(ctl, getEditSearchProp(), "ep", "epcon");
		if (StringUtils.isNotBlank(getEmptyText())) {
			ctl.put("emptytip", getEmptyText());
		}
	}

	/**
	 * Writes a display property under key: a single name as is, a comma list as a list of names with
	 * a blank connector under conKey.
	 */
	public static void setDisplayPropCtl(Map<String, Object> ctl, String prop, String key, String conKey) {
		if (StringUtils.isBlank(prop)) {
			return;
		}
		if (prop.contains(",")) {
			List<String> props = new ArrayList<>(Arrays.asList(prop.split(",")));
			props.replaceAll(String::trim);
			ctl.put(key, props);
			ctl.put(conKey, " ");
		} else {
			ctl.put(key, prop);
		}
	}

	void initEntityTreeNode(EntityTreeNode entityTreeNode) {
		entityTreeNode.setFieldPropAliasEmpty(StringUtils.isBlank(getFieldName()));
	}

	/** The referenced entity's property nodes under this field; empty when it cannot be read. */
	protected List<Map<String, Object>> createRefBasedataTreeNodes(boolean isAllNode, int level) {
		if (StringUtils.isBlank(getBaseEntityId()) || (!isAllNode && StringUtils.isBlank(getFieldName()))) {
			return new ArrayList<>(0);
		}
		BasedataEntityType dt = getBasedataEntityType();
		if (dt == null) {
			return new ArrayList<>(0);
		}
		EntityItem<?> parent = entityMetadata.getItemById(getParentId());
		EntityTreeNode node = new EntityTreeNode(getKey(), getName() == null ? getKey() : getName().toString(),
				parent instanceof EntryEntity, true, getBasedataTypeEnum(), level, getBaseEntityId());
		initEntityTreeNode(node);
		return dt.createEntityTreeNodes(node, false, isAllNode);
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		return createRefBasedataTreeNodes(isAllNode, level);
	}

	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
		String newId = orgFieldId == null ? null : idMap.get(orgFieldId);
		if (newId != null) {
			orgFieldId = newId;
		}
	}

	@Override
	public int getFieldDBType() {
		return Types.BIGINT;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}

	@Override
	public String getRptColFieldType() {
		return "basedata";
	}
}
