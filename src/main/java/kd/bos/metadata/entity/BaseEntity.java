/*
 * Turns the design-time description of a basedata entity into its runtime BasedataEntityType.
 * createDataEntityType supplies the type routed to "basedata", and registerProperties, after the
 * BillEntity registration, resolves the stored number, name and flex field ids through
 * entityMetadata into property keys, then copies the name-version, master id, custom controller,
 * controller plugin and cache settings. When name versioning is on and a table name exists,
 * createNameVersionEntryEntity builds a child entry of name history fields and
 * registerNameVersionType registers it as the "name$version" collection property. resetItemId
 * keeps the stored number and name ids pointing at the right items after ids are remapped.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.businessfield.CreateDateField;
import kd.bos.metadata.entity.businessfield.CreaterField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.ModifyDateField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料元数据实体。
 */

@SdkPublic
public class BaseEntity extends BillEntity {
	/**
	 * Id of the item, looked up through entityMetadata, whose key becomes both the bill number and
	 * the number property; remapped by resetItemId.
	 */
	private String numberFieldId;

	/**
	 * Id of the name item; its key becomes the name property, and its column length also caps the
	 * name field of the name history entry.
	 */
	private String nameFieldId;

	/**
	 * Id of the flex item; its key becomes the flex property once the item is found.
	 */
	private String flexFieldId;

	private String mobileList;

	/**
	 * Takes effect only together with a non-blank table name; it then adds the name history
	 * collection and an extra reference property type.
	 */
	private boolean enableNameVersion;

	private boolean dataLoadNoCache;

	/**
	 * Passed on as the custom controller property only when it is not null.
	 */
	private String customController;

	@SimplePropertyAttribute
	public String getMobileList() {
		return mobileList;
	}

	@Override
	protected MainEntityType createDataEntityType() {
		// Every runtime type made here is a BasedataEntityType, which registerProperties relies on
		// when it casts mdt.
		BasedataEntityType et = new BasedataEntityType();
		et.setDBRouteKey("basedata");
		return et;
	}

	/**
	 * 根据元数据模型信息创建MainEntityType
	 * 
	 * @param mdt MainEntityType
	 */
	@Override
	protected void registerProperties(MainEntityType mdt) {
		// The base registration runs first, so the basedata settings below are applied on top of
		// what BillEntity has already put on the type.
		super.registerProperties(mdt);

		BasedataEntityType dt = (BasedataEntityType) mdt;
		Field<?> numberField = entityMetadata.getFieldById(this.numberFieldId);
		// A number field counts only when it is found and has a non-blank column name; otherwise
		// both properties are set to an empty string rather than left unset.
		if (numberField != null && StringUtils.isNotBlank(numberField.getFieldName())) {
			dt.setBillNo(numberField.getKey());
			dt.setNumberProperty(numberField.getKey());
		} else {
			dt.setBillNo("");
			dt.setNumberProperty("");
		}

		Field<?> nameField = entityMetadata.getFieldById(this.nameFieldId);
		if (nameField != null && StringUtils.isNotBlank(nameField.getFieldName())) {
			dt.setNameProperty(nameField.getKey());
		} else {
			dt.setNameProperty("");
		}

		// Unlike the number and name fields, the flex field only has to exist; its column name is
		// not checked.
		Field<?> flexField = entityMetadata.getFieldById(this.flexFieldId);
		if (flexField != null) {
			dt.setFlexProperty(flexField.getKey());
		} else {
			dt.setFlexProperty("");
		}
		// The design flag is copied first and then switched back off when the table name is blank,
		// because the history table name is built from it; e.g. flag true with a blank table name
		// gives a runtime flag of false and no "name$version" property.
		dt.setEnableNameVersion(isEnableNameVersion());
		if (isEnableNameVersion()) {
			if (StringUtils.isBlank(getTableName()))
				dt.setEnableNameVersion(false);
			else
				registerNameVersionType(dt);
		}

		// Only the first MasterIdField among the items is used, and the break stops the search
		// there; its master id type is always copied, but its key becomes the master id property
		// name only when that type is not 0.
		for (EntityItem<?> item : getItems()) {
			if (!(item instanceof MasterIdField))
				continue;

			MasterIdField<?> masterFld = (MasterIdField<?>) item;
			dt.setMasteridType(masterFld.getMasterIdType());
			if (masterFld.getMasterIdType() != 0)
				dt.setMasteridPropName(masterFld.getKey());
			break;
		}

		if (getCustomController() != null) {
			dt.setCustomControllerProperty(getCustomController());
		}
		List<kd.bos.entity.plugin.Plugin> plugins = new ArrayList<>();

		// Only enabled controller plugins are copied, as fresh runtime plugin objects carrying
		// class name, type, script number and row key.
		for (Plugin p : this.basedataControllers) {
			if (p.isEnabled()) {
				kd.bos.entity.plugin.Plugin pl = new kd.bos.entity.plugin.Plugin();
				pl.setClassName(p.getClassName());
				pl.setType(p.getType());
				pl.setScriptNumber(p.getScriptNumber());
				pl.setRowKey(p.getRowKey());
				plugins.add(pl);
			}
		}
		// Controllers are ordered by ascending row key, e.g. row keys 3, 1, 2 end up as 1, 2, 3;
		// every row key must be non-null, since Integer.compareTo unboxes its argument.
		Collections.sort(plugins, new Comparator<kd.bos.entity.plugin.Plugin>() {
			@Override
			public int compare(kd.bos.entity.plugin.Plugin o1, kd.bos.entity.plugin.Plugin o2) {
				Integer rowkey1 = o1.getRowKey();
				Integer rowkey2 = o2.getRowKey();
				return rowkey1.compareTo(rowkey2);
			}
		});

		dt.setBasedataControllersProp(plugins);
		dt.setDataLoadNoCache(isDataLoadNoCache());
	}

	/**
	 * 添加引用属性信息
	 * 
	 * @param refObjectProps 包括了引用属性的类型以及各个类型对应的属性ID集合信息
	 */
	@Override
	public void addRefPropTypes(Map<String, Set<String>> refObjectProps) {
		// When name versioning is on and a table name exists, an empty id set is stored under a
		// fixed type key after the base types are added; put replaces any set already under that key.
		super.addRefPropTypes(refObjectProps);
		if (this.isEnableNameVersion() && StringUtils.isNotBlank(getTableName()))
			refObjectProps.put("68bde9ca00000eac", new HashSet<>());
	}

	/**
	 * Registers the name history entry as the collection property "name$version", with the entry's
	 * own built type as item type; nothing is registered when createNameVersionEntryEntity returns
	 * null.
	 */
	private void registerNameVersionType(BasedataEntityType dt) {
		NameVersionEntryEntity nameVersionEntryEntity = createNameVersionEntryEntity();
		if (nameVersionEntryEntity != null) {
			//生成管理名Entry Type
			EntryType entryType = nameVersionEntryEntity.buildDataEntityType();
			//管理名字段Entry Property
			NameVersionEntryProp prop = new NameVersionEntryProp();
			prop.setName("name$version");
			prop.setItemType(entryType);
			prop.setDisplayName(nameVersionEntryEntity.getName());
			prop.setDefaultRows(nameVersionEntryEntity.getDefaultRows());
			dt.registerCollectionProperty(prop);
		}

	}

	/**
	 * Returns null for a blank table name; otherwise builds the "name$version" entry with no
	 * default rows, holding a multilingual name, start and end dates, an enable check box that
	 * defaults to true, and modifier, modify time, creator and create time fields, each keyed
	 * "name$version$...".
	 */
	public NameVersionEntryEntity createNameVersionEntryEntity() {
		if (StringUtils.isBlank(getTableName()))
			return null;
		//管理名字段Entry Entity
		NameVersionEntryEntity entryEntity = new NameVersionEntryEntity();
		entryEntity.setDefaultRows(0);
		entryEntity.setName(ResManager.getLocaleString("曾用名列表", "BaseEntity_0", "bos-metadata"));
		entryEntity.setKey("name$version");

		MuliLangTextField nameField = new MuliLangTextField();
		nameField.setFieldName("fname");
		nameField.setName(ResManager.getLocaleString("名称", "BaseEntity_1", "bos-metadata"));
		nameField.setKey("name$version$name");
		//设置长度
		Field<?> mainNameField = this.entityMetadata.getFieldById(this.nameFieldId);
		if (mainNameField != null && StringUtils.isNotBlank(mainNameField.getFieldName())) {
			int fieldLen = mainNameField.getFieldLen();
			nameField.setMaxLength(fieldLen);
		}
		nameField.setGL(true);
		entryEntity.getItems().add(nameField);

		DateField startDateField = new DateField();
		startDateField.setFieldName("fstartdate");
		startDateField.setKey("name$version$startdate");
		startDateField.setName(ResManager.getLocaleString("生效日期", "BaseEntity_2", "bos-metadata"));
		startDateField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(startDateField);

		DateField endDateField = new DateField();
		endDateField.setFieldName("fenddate");
		endDateField.setKey("name$version$enddate");
		endDateField.setName(ResManager.getLocaleString("失效日期", "BaseEntity_3", "bos-metadata"));
		endDateField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(endDateField);

		CheckBoxField checkBoxField = new CheckBoxField();
		checkBoxField.setFieldName("fenable");
		checkBoxField.setName(ResManager.getLocaleString("是否生效", "BaseEntity_4", "bos-metadata"));
		checkBoxField.setKey("name$version$enable");
		checkBoxField.setDefValue(true);
		checkBoxField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(checkBoxField);

		ModifierField modifierField = new ModifierField();
		modifierField.setFieldName("fmodifierid");
		modifierField.setKey("name$version$modifier");
		modifierField.setName(ResManager.getLocaleString("修改人", "BaseEntity_5", "bos-metadata"));
		modifierField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(modifierField);

		ModifyDateField modifyDateField = new ModifyDateField();
		modifyDateField.setFieldName("fmodifytime");
		modifyDateField.setKey("name$version$modifytime");
		modifyDateField.setName(ResManager.getLocaleString("修改时间", "BaseEntity_6", "bos-metadata"));
		modifyDateField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(modifyDateField);

		CreaterField creatorField = new CreaterField();
		creatorField.setFieldName("fcreatorid");
		creatorField.setKey("name$version$creator");
		creatorField.setName(ResManager.getLocaleString("创建人", "BaseEntity_7", "bos-metadata"));
		creatorField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(creatorField);

		CreateDateField createDateField = new CreateDateField();
		createDateField.setFieldName("fcreatetime");
		createDateField.setKey("name$version$createtime");
		createDateField.setName(ResManager.getLocaleString("创建时间", "BaseEntity_8", "bos-metadata"));
		createDateField.setEntityMetadata(this.entityMetadata);
		entryEntity.getItems().add(createDateField);

		// The history table takes at most the first 28 characters of the main table name plus
		// "nh", so it is never longer than 30; e.g. "t_bd_material" gives "t_bd_materialnh", while
		// a 35-character name is cut to 28 before the suffix.
		int len = Math.min(getTableName().length(), 28);
		entryEntity.setTableName(getTableName().substring(0, len) + "nh");
		entryEntity.setEntityMetadata(entityMetadata);
		entryEntity.setEntryPkFieldName("FEntryId");
		// Every field in the entry gets copyable, importable, exportable, bulk edit and F7 batch
		// fill switched off.
		for (EntityItem<?> item : entryEntity.getItems()) {
			if (item instanceof Field) {
				Field<?> field = (Field<?>) item;
				field.getFeatures().setCopyable(false);
				field.getFeatures().setImportable(false);
				field.getFeatures().setExportable(false);
				field.getFeatures().setBulkEditable(false);
				field.getFeatures().setF7BatchFill(false);
			}
		}
		return entryEntity;
	}

	@SimplePropertyAttribute
	public String getNumberFieldId() {
		return this.numberFieldId;
	}

	public void setNumberFieldId(String numberFieldId) {
		this.numberFieldId = numberFieldId;
	}

	@SimplePropertyAttribute
	public String getNameFieldId() {
		return this.nameFieldId;
	}

	public void setNameFieldId(String nameFieldId) {
		this.nameFieldId = nameFieldId;
	}

	@SimplePropertyAttribute
	public String getFlexFieldId() {
		return this.flexFieldId;
	}

	public void setFlexFieldId(String flexFieldId) {
		this.flexFieldId = flexFieldId;
	}

	/**
	 * 重置元数据信息
	 * 
	 * @param idMap 映射表
	 */
	@Override
	public void resetItemId(Map<String, String> idMap) {
		// Ids absent from idMap are kept unchanged; the number, name and flex field ids are
		// remapped here.
		super.resetItemId(idMap);
		String newid = idMap.get(getNumberFieldId());
		if (newid != null) {
			setNumberFieldId(newid);
		}

		newid = idMap.get(getNameFieldId());
		if (newid != null) {
			setNameFieldId(newid);
		}
		newid = idMap.get(getFlexFieldId());
		if (newid != null) {
			setFlexFieldId(newid);
		}
	}

	@SimplePropertyAttribute(name = "CustomController")
	public String getCustomController() {
		return this.customController;
	}

	public void setCustomController(String customController) {
		this.customController = customController;
	}

	/**
	 * Design list of controller plugins; the setter replaces the list reference, and
	 * registerProperties copies only the enabled ones, sorted by row key.
	 */
	private List<Plugin> basedataControllers = new ArrayList<>();

	@CollectionPropertyAttribute(name = "BasedataControllers", collectionItemPropertyType = Plugin.class)
	public List<Plugin> getBasedataControllers() {
		return this.basedataControllers;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}

	@SimplePropertyAttribute(name = "EnableNameVersion")
	public boolean isEnableNameVersion() {
		return this.enableNameVersion;
	}

	public void setEnableNameVersion(boolean enableNameVersion) {
		this.enableNameVersion = enableNameVersion;
	}

	@SimplePropertyAttribute(name = "DataLoadNoCache")
	public boolean isDataLoadNoCache() {
		return this.dataLoadNoCache;
	}

	public void setDataLoadNoCache(boolean dataLoadNoCache) {
		this.dataLoadNoCache = dataLoadNoCache;
	}
}
