/*
 * Turns entity metadata into the structures that designers and pickers use: field trees as maps,
 * TreeNode hierarchies, filter column maps, FilterField lists and rows written into an IDataModel
 * entry. The input is either serialized item maps or runtime metadata read through MetadataDao.
 * Static helpers first rebuild an EntityMetadata with MetadataSerializer, choosing the model type
 * from the root item's _Type_, then ask the root MainEntity to build its tree. Instance methods
 * walk the root items recursively, descending into entries and expanding basedata fields into
 * their referenced properties through two callback interfaces. Calls share instance state: the
 * filter column parameter, the invisibleFields map, the expandBasedata switch and the metadata
 * loaded by initFields or initTreeFields.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.RefProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.IRefBillField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.report.IReportEntity;
import kd.bos.service.CoreLicenseService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体元数据工具类。
 */
@ScriptDeprecated
@SdkPublic
public class EntityMetadataUtil {
	/**
	 * Key under which the list-tree builders store the child item list of their root node.
	 */
	private static final String ITEMS = "Items";
	/**
	 * Tree type passed to MainEntity when building bill field trees.
	 */
	private static final String BILL_FIELDS = "billFields";
	/**
	 * Format strings that join path segments with dots; for example "customer", "group" and
	 * "number" become "customer.group.number".
	 */
	private static final String THREE_STR_PLACEHOLDER = "%s.%s.%s";
	private static final String TWO_STR_PLACEHOLDER = "%s.%s";
	/**
	 * Resource project name passed to ResManager for every localized caption in this class.
	 */
	private static final String BOS_METADATA = "bos-metadata";
	/**
	 * Type value of the root node of list field trees, also passed to MainEntity.createEntityTree
	 * as the tree type.
	 */
	private static final String BILL_LIST = "billList";
	/**
	 * Key for the creation type; every system element and root node built here stores 1 under it.
	 */
	private static final String CREATE_TYPE = "CreateType";
	private static final String ENTITY_METADATA_UTIL = "EntityMetadataUtil_14";

	/**
	 * Callback for each ordinary item visited by entityMetaDataWalker, that is every item that is
	 * not an entry, a multilingual text field or a basedata field.
	 */
	interface EntityMetadataWalker {
		void callBack(EntityMetadataWalkerArgs entityMetadataWalkerArgs);
	}

	/**
	 * Callback for each property reached through a basedata field's reference properties in
	 * baseDataItemWalker.
	 */
	interface BaseDataItemWalker {
		void callBack(BaseDataItemWalkerArgs baseDataItemWalkerArgs);
	}

	/**
	 * Argument holder for EntityMetadataWalker: the visited item, the entry it was found in (null
	 * at root level), and the dotted name and caption prefixes built so far. As a non-static inner
	 * class, each instance keeps a reference to the enclosing EntityMetadataUtil.
	 */
	class EntityMetadataWalkerArgs {
		EntityItem<?> dataEntityItem;
		EntityItem<?> srcDataEntityItem;
		String srcFieldName;
		String srcFieldCaption;

		public EntityMetadataWalkerArgs(EntityItem<?> dataEntityItem,
				EntityItem<?> srcDataEntityItem, String srcFieldName,
				String srcFieldCaption) {
			super();
			this.dataEntityItem = dataEntityItem;
			this.srcDataEntityItem = srcDataEntityItem;
			this.srcFieldName = srcFieldName;
			this.srcFieldCaption = srcFieldCaption;
		}

		public EntityItem<?> getDataEntityItem() {
			return dataEntityItem;
		}

		public void setDataEntityItem(EntityItem<?> dataEntityItem) {
			this.dataEntityItem = dataEntityItem;
		}

		public EntityItem<?> getSrcDataEntityItem() {
			return srcDataEntityItem;
		}

		public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
			this.srcDataEntityItem = srcDataEntityItem;
		}

		public String getSrcFieldName() {
			return srcFieldName;
		}

		public void setSrcFieldName(String srcFieldName) {
			this.srcFieldName = srcFieldName;
		}

		public String getSrcFieldCaption() {
			return srcFieldCaption;
		}

		public void setSrcFieldCaption(String srcFieldCaption) {
			this.srcFieldCaption = srcFieldCaption;
		}
	}

	/**
	 * Argument holder for BaseDataItemWalker: the reached property and the basedata field it came
	 * from. It also holds the intermediate BasedataProp when the property sits one level deeper
	 * (null otherwise), plus the name and caption prefixes for the column.
	 */
	class BaseDataItemWalkerArgs {
		IDataEntityProperty dataEntityProperty;
		EntityItem<?> srcDataEntityItem;
		IDataEntityProperty srcFieldProp;
		String srcFieldName;
		String srcFieldCaption;

		public BaseDataItemWalkerArgs(IDataEntityProperty dataEntityProperty,
				EntityItem<?> srcDataEntityItem,
				IDataEntityProperty srcFieldProp, String srcFieldName,
				String srcFieldCaption) {
			super();
			this.dataEntityProperty = dataEntityProperty;
			this.srcDataEntityItem = srcDataEntityItem;
			this.srcFieldName = srcFieldName;
			this.srcFieldCaption = srcFieldCaption;
			this.srcFieldProp = srcFieldProp;
		}

		public IDataEntityProperty getSrcFieldProp() {
			return srcFieldProp;
		}

		public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
			this.srcFieldProp = srcFieldProp;
		}

		public String getSrcFieldName() {
			return srcFieldName;
		}

		public void setSrcFieldName(String srcFieldName) {
			this.srcFieldName = srcFieldName;
		}

		public String getSrcFieldCaption() {
			return srcFieldCaption;
		}

		public void setSrcFieldCaption(String srcFieldCaption) {
			this.srcFieldCaption = srcFieldCaption;
		}

		public EntityItem<?> getSrcDataEntityItem() {
			return srcDataEntityItem;
		}

		public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
			this.srcDataEntityItem = srcDataEntityItem;
		}

		public IDataEntityProperty getDataEntityProperty() {
			return dataEntityProperty;

		}

		public void setDataEntityProperty(
				IDataEntityProperty dataEntityProperty) {
			this.dataEntityProperty = dataEntityProperty;
		}
	}

	/**
	 * The seven-argument constructor sets the target model and the entry-row keys. Only
	 * addSimpleProperty, through initFields, reads them, so the no-argument constructor leaves
	 * them null and initFields needs the other constructor.
	 */
	IDataModel model;
	List<Map<String, Object>> formContext;
	String entryKey;
	String parentKey;
	String fieldIdKey;
	String fieldNameKey;
	String checkBoxKey;
	/**
	 * Metadata rebuilt by the last initFields or initTreeFields call, with its index already
	 * created.
	 */
	EntityMetadata entityMetadata;

	public EntityMetadataUtil(IDataModel model,
			List<Map<String, Object>> formContext, String entryKey,
			String parentKey, String fieldIdKey, String fieldNameKey,
			String checkBoxKey) {
		this.model = model;
		this.formContext = formContext;
		this.entryKey = entryKey;
		this.parentKey = parentKey;
		this.fieldIdKey = fieldIdKey;
		this.fieldNameKey = fieldNameKey;
		this.checkBoxKey = checkBoxKey;
	}

	/**
	 * Marks entry entities and multilingual text fields as hidden in the header tree built by
	 * getHeadTreeNode. The seven-argument constructor does not add these entries, so its map
	 * starts empty. Java runs field initializers before this body, so the map already exists here.
	 */
	public EntityMetadataUtil() {
		invisibleFields.put(EntryEntity.class.getSimpleName(), true);
		invisibleFields.put(MuliLangTextField.class.getSimpleName(), true);
	}
    /**
     *设置基础资料是否展开
     *
     */
	public void setExpandBasedata(boolean expandOption) {
		// getHeadTreeNode and EntityToTreeNode read this flag; getFieldList ignores it and always
		// expands basedata fields.
		expandBasedata = expandOption;
	}
    /**
     *静态方法，得到Fields
     *@param items 实体对象
     *
     */
	public static Map<String, Object> getFieldlist(List<Map<String, Object>> items) {
		// Defaults to including the sequence column.
		return getFieldlist(items, true);
	}
	public static Map<String, Object> getFieldlist(List<Map<String, Object>> items, boolean isNeedSeq) {
		// Rebuilding the metadata also removes ReportFilterMeta from the caller's first map; the
		// tree is built with level 3 and includes entries.
		EntityMetadata meta = getEntityMetadata(items);
		return getlistFieldTree(meta, 3, isNeedSeq, true);
	}
    /**
     *静态方法，根据entityId得到entity的所有fields
     *@param entityId id
     *
     */
	public static Map<String, Object> getListFields(String entityId ) {
		return getListFields(entityId, true);
	}
	public static Map<String, Object> getListFields(String entityId, boolean isNeedSeq) {
		// The runtime metadata must be an EntityMetadata, or the cast here throws ClassCastException.
		EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		return getlistFieldTree(meta, 3, isNeedSeq, true);
	}
    
    /**
     *静态方法，通过实体对象得到实体的元数据对象
     *@param formContext 实体对象
     *
     */
	public static EntityMetadata getEntityMetadata(List<Map<String, Object>> formContext) {
		Map<String, Object> formMeta = new HashMap<String, Object>();
		// This removes the report filter meta from the caller's own first map, so the caller's
		// list is changed. An empty list throws IndexOutOfBoundsException here.
		formContext.get(0).remove("ReportFilterMeta");
		// Wraps the item list as the Items of a synthetic EntityMetadata map so that the
		// serializer rebuilds the whole metadata object at once.
		formMeta.put("Items", formContext);
		formMeta.put("_Type_", "EntityMetadata");
		// The first item is treated as the root entity, and its _Type_ picks the form model; for
		// example "BillEntity" gives "BillFormModel". A missing _Type_ throws
		// NullPointerException.
		String type = formContext.get(0).get("_Type_").toString();
		String modelType = getModelTypeByEntity(type);
		MetadataSerializer template = new MetadataSerializer(modelType);
		return (EntityMetadata) template.deserializeFromMap(formMeta, null);
	}
    
    /**
     *静态方法，通过实体对象得到formModelType
     *@param type 实体对象
     *
     */
	public static String getModelTypeByEntity(String type) {
		// Starts from DynamicFormModel, which is also the result for any unlisted type, including
		// null. Most checks ignore case, so "billentity" matches BillEntity, while LogBillEntity
		// and the two wide-table types must match exactly.
		String modelType = "DynamicFormModel";
		if ("BillEntity".equalsIgnoreCase(type))
			modelType = "BillFormModel";
		else if ("MainEntity".equalsIgnoreCase(type))
			modelType = "DynamicFormModel";
		else if ("BaseEntity".equalsIgnoreCase(type))
			modelType = "BaseFormModel";
		else if ("KMEntity".equalsIgnoreCase(type))
			modelType = "KMModel";
		else if ("ParameterEntity".equalsIgnoreCase(type))
			modelType = "ParameterFormModel";
		else if ("ReportEntity".equalsIgnoreCase(type))
			modelType = "ReportFormModel";
        else if("BalanceEntity".equalsIgnoreCase(type)){
            modelType = "BalanceModel";
        }else if("QueryEntity".equalsIgnoreCase(type)){
            modelType = "QueryListModel";
        }else if("ReportQueryEntity".equalsIgnoreCase(type)){
            modelType = "ReportQueryListModel";
        }else if ("LogBillEntity".equals(type)) {//日志单据
            modelType = "LogBillFormModel";
        }  else if ("KMEntity".equals(type)) {
            modelType = "KMModel";
		} else if ("WideTableBillEntity".equals(type)) {
			modelType = "WideTableBillFormModel";
		} else if ("WideTableBaseEntity".equals(type)) {
			modelType = "WideTableBaseFormModel";
		} 
		
		return modelType;
	}
    /**
     *静态方法，通过实体对象得到Formcontext返回的formAT
     *@param formType 实体对象
     *
     */
    public static String getModelTypeByForm(String formType) {
        // Same pattern for form appearance types: unknown or null input gives DynamicFormModel.
        // KMFormAp and QueryListFormAp are compared with exact case, the rest ignoring case.
        String modelType = "DynamicFormModel";
        if ("MobileBillFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileBillFormModel";
        } else if ("BasedataFormAp".equalsIgnoreCase(formType)) {
            modelType = "BaseFormModel";
        } else if ("BillFormAp".equalsIgnoreCase(formType)) {
            modelType = "BillFormModel";
        } else if ("MobileListFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileListModel";
        } else if ("FormAp".equalsIgnoreCase(formType)) {
            // 动态表单
            modelType = "DynamicFormModel";
        } else if ("MobileFormAp".equalsIgnoreCase(formType)) {
            modelType = "MobileFormModel";
        } else if ("ReportFormAp".equalsIgnoreCase(formType)) {
            modelType = "ReportFormModel";
        } else if ("LogBillFormAp".equalsIgnoreCase(formType)) {
            modelType = "LogBillFormModel";
        }  else if ("KMFormAp".equals(formType)) {
            modelType = "KMModel";
        }  else if ("CardAp".equalsIgnoreCase(formType)) {
            modelType = "CardModel";
        }   else if ("QueryListFormAp".equals(formType)) {
            modelType = "QueryListModel";
        } else if ("MobileUserGuideFormAp".equalsIgnoreCase(formType)) {
            // 移动引导页
            modelType = "MobUserGuideFormModel";
        }
        return modelType;
	}
    
    /**
     *静态方法，通过实体对象得到BillFieldTree
     *@param items 实体对象
     *
     */
	public static Map<String, Object> getBillFieldTree(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);
		MainEntity entity = meta.getRootEntity();
		return entity.createFieldsTree(BILL_FIELDS, true);
	}
    
    /**
     *静态方法，通过实体对象得到BillFieldTree,但是id为key字段
     *@param items 实体对象
     *
     */
	public static Map<String, Object> getBillFieldTreeByKey(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);
		MainEntity entity = meta.getRootEntity();
		// Same tree as getBillFieldTree, but built with createFieldsTreeByKey so that nodes are
		// identified by field key.
		return entity.createFieldsTreeByKey(BILL_FIELDS, true);
	}
    
    /**
     *静态方法，通过 实体number返回来得到BillFieldTree,但是id为key字段
     *@param number 实体编号
     *
     */
    public static Map<String, Object> getBillFieldTreeByNumber(String number) {
        // The number is resolved to an ID and runtime metadata is read for it. Unlike the
        // list-based overloads, this path changes no caller data.
        String formId = MetadataDao.getIdByNumber(number, MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao
                .readRuntimeMeta(formId, MetaCategory.Entity);
        MainEntity entity = entityMetadata.getRootEntity();
        return entity.createFieldsTreeByKey(BILL_FIELDS, true);
    }
    
    /**
     *静态方法，得到entityItem对象
     *@param item 实体Map对象
     *
     */
	public static EntityItem<?> getEntityItem(Map<String, Object> item) {
		return getEntityItem("DynamicFormModel", item);
	}
    
    /**
     *静态方法，得到entityItem对象
     *@param modelType modelType
     *@param item 实体Map对象
     *
     */
	public static EntityItem<?> getEntityItem(String modelType, Map<String, Object> item) {
		// A null model type falls back to DynamicFormModel, the same default that
		// getEntityItem(Map) passes.
		modelType = modelType == null ? "DynamicFormModel" : modelType;
		MetadataSerializer template = new MetadataSerializer(modelType);
		return (EntityItem<?>) template.deserializeFromMap(item, null);
	}

	/**
	 * Names of three item properties, held in one static set that is filled once when the class
	 * loads.
	 */
	private static final Set<String> preservedPropertys = new HashSet<>(3);

	static {
		preservedPropertys.add("DefValue");
		preservedPropertys.add("EmptyText");
		preservedPropertys.add("LockedEmptyTip");
	}

    /**
     *静态方法，得到preservedPropertys
     */
	public static Set<String> getPreservedPropertys() {
		// Returns the static set itself, so an add or remove made by one caller is seen by every
		// later caller.
		return preservedPropertys;
	}

	/**
	 * Expands one basedata field into its reference properties and reports each one through the
	 * callback. Callers pass only BasedataField elements, and the casts rely on that. It returns
	 * without callbacks when the field has no base entity ID, when the ID maps to no entity
	 * number, or when getRefProps is null. A plain reference property is reported once with the
	 * field as source. A reference property that is itself a BasedataProp is expanded one level
	 * further, each sub-property carrying that BasedataProp as srcFieldProp.
	 */
	private void baseDataItemWalker(EntityItem<?> element,
			BaseDataItemWalker baseDataItemWalker, String srcFieldName,
			String srcFieldCaption) {
		String number;
		if (((BasedataField) element).getBaseEntityId() != null
				&& !((BasedataField) element).getBaseEntityId().isEmpty()) {
			// 基础资料字段

			String baseId = ((BasedataField) element).getBaseEntityId();
			number = MetadataDao.getEntityNumberById(baseId);
			if (number == null)
				return;
			MainEntityType dt = EntityMetadataCache
					.getDataEntityType(number);

			if (((BasedataField) element).getRefProps() != null) {
				List<RefProp> refProps = new ArrayList<>(((BasedataField) element).getRefProps());

				// With no configured reference properties, the basedata's name and number
				// properties are used instead. This cast needs the referenced type to be a
				// BasedataEntityType.
				if (refProps.isEmpty()) {
					RefProp nameRefProp = new RefProp();
					RefProp numberRefProp = new RefProp();

					nameRefProp.setName(((BasedataEntityType) dt).getNameProperty());// 基础资料的名称属性
					numberRefProp.setName(((BasedataEntityType) dt).getNumberProperty());// 基础资料的编码属性

					refProps.add(nameRefProp);
					refProps.add(numberRefProp);
				}

				// 如果拾取器需要隐含ID列的处理
				if (getFilterColumnsParameter.isNeedBasedataIdField()) {
					RefProp idRefProp = new RefProp();
					idRefProp.setName("id");
					refProps.add(0, idRefProp);
				}

				// Remembers the names already handled, so that a blank or repeated reference name
				// produces no second column.
				Set<String> containRefPropsList = new HashSet<String>(10);
				IDataEntityProperty prop;
				for (RefProp ref : refProps) {
					// 引用属性名称
					String name = ref.getName();
					if (StringUtils.isBlank(name) || containRefPropsList.contains(name)) {
						continue;
					}
					containRefPropsList.add(name);
					// id is looked up as "<entity name>.id"; any other name is looked up by its
					// first dotted segment, so "group.number" looks up "group".
					if ("id".equals(name)) {
						prop = dt.findProperty(dt.getName() + ".id");
					} else {
						prop = dt.findProperty(name.split("\\.")[0]);
					}
					if (prop instanceof BasedataProp) {
						// 引用属性本身是基础资料时，展开其下级属性
						String refBaseName = ((BasedataProp) prop)
								.getDisplayName().getLocaleValue();
						DynamicObjectType refDt = ((BasedataProp) prop)
								.getDynamicComplexPropertyType();

						for (IDataEntityProperty refProp : refDt
								.getProperties()) {
							// For a dotted name only the named sub-property passes, compared
							// ignoring case: "group.number" keeps number and skips the rest. An
							// undotted name keeps every sub-property. Collection and multilingual
							// text sub-properties are always skipped.
							if (name.split("\\.").length > 1
									&& !name.split("\\.")[1]
											.equalsIgnoreCase(refProp.getName())) {
								continue;
							}
							if (refProp instanceof ICollectionProperty) {
								continue;
							}

							if (refProp instanceof MuliLangTextProp) {
								continue;
							}

							// The name prefix joins the field key and the reference property:
							// field "customer" with prop "group" gives "customer.group", with any
							// outer prefix put in front.
							String srcFieldName1;
							if (StringUtils.isNotBlank(srcFieldName)) {
								srcFieldName1 = String.format(
										THREE_STR_PLACEHOLDER, srcFieldName,
										element.getKey(), prop.getName());
							} else {
								srcFieldName1 = String.format(
										TWO_STR_PLACEHOLDER, element.getKey(),
										prop.getName());
							}
							// The caption prefix joins the field caption and the reference's
							// display name the same way, with any outer caption first.
							String srcFieldCaption1;
							if (StringUtils.isNotBlank(srcFieldCaption)) {
								srcFieldCaption1 = String.format(
										THREE_STR_PLACEHOLDER, srcFieldCaption,
										element.getName(), refBaseName);
							} else {
								srcFieldCaption1 = String.format(
										TWO_STR_PLACEHOLDER, element.getName(),
										refBaseName);
							}

							BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(
									refProp, element, prop, srcFieldName1,
									srcFieldCaption1);
							baseDataItemWalker.callBack(baseDataItemWalkerArgs);
						}
					} else {
						// A reference property that is not basedata is reported with no
						// srcFieldProp. When no outer name is given its prefix is only the field
						// key, so the callback later builds names such as "customer.name".
						String srcFieldName1;
						if (StringUtils.isNotBlank(srcFieldName)) {
							srcFieldName1 = String.format(TWO_STR_PLACEHOLDER,
									srcFieldCaption, element.getKey());
						} else {
							srcFieldName1 = element.getKey();
						}
						String srcFieldCaption1;
						if (StringUtils.isNotBlank(srcFieldCaption)) {
							srcFieldCaption1 = String.format(
									TWO_STR_PLACEHOLDER, srcFieldCaption,
									element.getName().getLocaleValue());
						} else {
							srcFieldCaption1 = element.getName()
									.getLocaleValue();

						}
						BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(
								prop, element, null, srcFieldName1,
								srcFieldCaption1);
						baseDataItemWalker.callBack(baseDataItemWalkerArgs);
					}

				}
			}
		}
	}

	/**
	 * Recursively visits a list of items. Multilingual text fields are skipped. An entry is
	 * descended into, becomes the source item for its contents, and has its caption appended to
	 * the caption prefix while the name prefix passes on unchanged. Basedata fields go to
	 * baseDataItemWalker; every other item goes to the plain callback. The callbacks therefore
	 * never receive entries themselves, only what they contain.
	 */
	private void entityMetaDataWalker(List<EntityItem<?>> dataEntityItems,
			EntityMetadataWalker entityMetadataWalker,
			BaseDataItemWalker baseDataItemWalker, EntityItem<?> srcDataEntityItem,
			String srcFieldName, String srcFieldCaption) {

		for (EntityItem<?> element : dataEntityItems) {
			if (element instanceof MuliLangTextField) {
				continue;
			}
			if (element instanceof kd.bos.metadata.entity.EntryEntity) {
				// 从单据体或者分录的第一个字段开始
				String srcFieldCaption1;
				if (StringUtils.isNotBlank(srcFieldCaption)) {
					srcFieldCaption1 = String.format(TWO_STR_PLACEHOLDER,
							srcFieldCaption, element.getName().getLocaleValue());
				} else {
					srcFieldCaption1 = element.getName().getLocaleValue();
				}
				entityMetaDataWalker(((EntryEntity) element).getItems(),
						entityMetadataWalker, baseDataItemWalker, element,
						srcFieldName, srcFieldCaption1);
				continue;
			}
			if (element instanceof BasedataField) {

				// 基础资料字段
				baseDataItemWalker(element, baseDataItemWalker, srcFieldName,
						srcFieldCaption);
			} else {
				EntityMetadataWalkerArgs entityMetadataWalkerArgs = new EntityMetadataWalkerArgs(
						element, srcDataEntityItem, srcFieldName,
						srcFieldCaption);
				entityMetadataWalker.callBack(entityMetadataWalkerArgs);
			}

		}
	}

	/**
	 * Maps a field to its filter control type: ComboField gives "enum", DateField gives "date",
	 * and every other item, text or not, gives "text".
	 */
	private String getType(EntityItem<?> field) {
		String type;
		if (field instanceof ComboField) {
			type = "enum";
		} else if (field instanceof DateField) {
			type = "date";
		} else if (field instanceof TextField) {
			type = "text";
		} else {
			type = "text";
		}
		return type;
	}

	/**
	 * Builds one filter column map. entryEntity and items are stored only when non-null, so
	 * readers must allow those keys to be missing. Compare types, group ID and field type are
	 * always stored, even when null.
	 */
	private Map<String, Object> createFilterColumn(String fieldName,
			String fieldCaption, String type, String entryEntity,
			List<ValueMapItem> comboItems, List<CompareType> compareTypes,
			String compareGroupId, int fieldType) {
		Map<String, Object> map = new HashMap<>();
		map.put("fieldName", fieldName);
		map.put("fieldCaption", fieldCaption);
		map.put("type", type);
		if (entryEntity != null) {
			map.put("entryEntity", entryEntity);
		}
		if (comboItems != null) {
			map.put("items", comboItems);
		}
		map.put("compareTypes", compareTypes);
		map.put("compareGroupID", compareGroupId);
		map.put("fieldType", fieldType);
		return map;
	}
	

    /**
     * Converts the columns from getFilterColumns into FilterField objects, using whatever
     * parameter the instance currently holds. Each column needs non-null fieldCaption, fieldName,
     * entryEntity and compareGroupID values and a numeric fieldType. Otherwise it throws
     * NullPointerException or NumberFormatException.
     */
    public List<FilterField> getFilterFields(EntityMetadata entityMetadata) {
        List<Map<String, Object>> filterColumns = getFilterColumns(entityMetadata);
        List<FilterField> filterFields = new ArrayList<>(10);
        for (Map<String, Object> filterColumn : filterColumns) {
            FilterField filterField = new FilterField(
                    new LocaleString(filterColumn.get("fieldCaption").toString()),
                    filterColumn.get("fieldName").toString(),
                    filterColumn.get("entryEntity").toString(),
                    filterColumn.get("compareGroupID").toString(),
                    Integer.parseInt(filterColumn.get("fieldType").toString()));
            filterFields.add(filterField);
        }
        return filterFields;
	}

	/**
	 * 拾取器所需要的过滤条件数据源列
	 */
	private GetFilterColumnsParameter getFilterColumnsParameter = new GetFilterColumnsParameter();

	public List<Map<String, Object>> getFilterColumns(
			EntityMetadata entityMetadata,
			GetFilterColumnsParameter getFilterColumnsParameter) {
		// The parameter is stored on the instance, not passed down, so it stays in effect for
		// later getFilterColumns and getFilterFields calls. Until then a default
		// GetFilterColumnsParameter is used, and baseDataItemWalker asks it whether to add the
		// hidden id column.
		this.getFilterColumnsParameter = getFilterColumnsParameter;
		return getFilterColumns(entityMetadata);
	}

	/**
	 * Collects columns from two callbacks fed by a single walk over the root entity's items. Plain
	 * fields yield columns from their design metadata; basedata reference properties yield columns
	 * from their runtime properties.
	 */
	public List<Map<String, Object>> getFilterColumns(
			EntityMetadata entityMetadata) {
		// Both callbacks append to this list, so columns come out in walk order.
		final List<Map<String, Object>> filterColumns = new ArrayList<>();
		// 前端支持的过滤字段
		EntityMetadataWalker entityMetadataWalker = new EntityMetadataWalker() {
			@Override
			public void callBack(EntityMetadataWalkerArgs walkerArgs) {
				EntityItem<?> dataEntityProperty = walkerArgs
						.getDataEntityItem();
				// Only Field items with a name become columns. Basedata and bill-reference fields
				// without a target entity ID are dropped as well.
				if (!(dataEntityProperty instanceof Field)) {
					return;
				}
				Field<?> field = (Field<?>) dataEntityProperty;
				if (field.getName() == null) {
					return;
				}
				if (field instanceof IBasedataField
						&& StringUtils.isBlank(((IBasedataField) field)
								.getBaseEntityId())) {
					return;
				}
				if (field instanceof IRefBillField
						&& StringUtils.isBlank(((IRefBillField) field)
								.getBillEntityId())) {
					return;
				}

				String type = getType(dataEntityProperty);
				String entryEntity = null;
				// 过滤列可选枚举
				List<ValueMapItem> comboItems = new ArrayList<>();

				// 以上下文中的实体根结点为字段名的前缀
				String fieldName;
				// The name is the field key, prefixed when a source name exists. The caption is
				// prefixed by entry captions: entry "Lines" and field "Amount" give
				// "Lines.Amount".
				if (StringUtils.isNotBlank(walkerArgs.getSrcFieldName())) {
					fieldName = String.format(TWO_STR_PLACEHOLDER,
							walkerArgs.getSrcFieldName(), field.getKey());
				} else {
					fieldName = field.getKey();
				}
				String fieldCaption;
				if (StringUtils.isNotBlank(walkerArgs.getSrcFieldCaption())) {

					fieldCaption = String.format(TWO_STR_PLACEHOLDER,
							walkerArgs.getSrcFieldCaption(),
							field.getName().getLocaleValue());
				} else {
					fieldCaption = field.getName().getLocaleValue();
				}
				// A column inside an entry records that entry's key; a root-level column records
				// the root entity key.
				if (walkerArgs.getSrcDataEntityItem() instanceof EntryEntity) {
					entryEntity = walkerArgs.getSrcDataEntityItem().getKey();
				} else {
					entryEntity = entityMetadata.getRootEntity().getKey();
				}
				// Enum columns list each combo item as image key, value and caption; other types
				// keep an empty item list, which is still stored.
				if ("enum".equals(type)) {
					for (ComboItem comboItem : ((ComboField) field).getItems()) {
						ValueMapItem valueMapItem = new ValueMapItem(
								comboItem.getImageKey(), comboItem.getValue(),
								comboItem.getCaption());
						comboItems.add(valueMapItem);
					}
				} else if ("text".equals(type)
						&& walkerArgs.getSrcDataEntityItem() instanceof BasedataField) {
					type = "basedata";
				}
				// 前端定义的比较字段，并过滤掉不必要的字段
				List<CompareType> compareTypes = FilterMetadata.get()
						.getCompareTypes(field.getCompareGroupID() + ",9");// 9：值为字段
				// Compare types come from the field's own group with group 9 appended, so group
				// "1" is queried as "1,9". The stored compareGroupID keeps only the field's own
				// group.
				filterColumns
						.add(createFilterColumn(fieldName, fieldCaption, type,
								entryEntity, comboItems, compareTypes,
								field.getCompareGroupID(),
								field.getFieldDBType()));

			}
		};
		// 后端定义的比较字段
		BaseDataItemWalker baseDataItemWalker = new BaseDataItemWalker() {
			@Override
			public void callBack(BaseDataItemWalkerArgs walkerArgs) {

				IDataEntityProperty dataEntityProperty;
				dataEntityProperty = walkerArgs.getDataEntityProperty();
				// Only FieldProp properties become columns. The type comes from the property's own
				// filter control type rather than from getType.
				if (!(dataEntityProperty instanceof FieldProp)) {
					return;
				}
				FieldProp fieldProp = (FieldProp) dataEntityProperty;

				// 过滤条件类型
				String type = fieldProp.getFilterControlType();
				// 主单据体标识
				String entryEntity = null;
				// 枚举条件列表
				List<ValueMapItem> comboItems = null;
				// 比较
				List<CompareType> compareTypes = new ArrayList<CompareType>();

				// 比较类型组，值为字段时过滤使用
				String compareGroupId = fieldProp.getCompareGroupID();

				// 获取字段动态属性显示名称
				LocaleString displayName = fieldProp.getDisplayName();
				// A property without a display name is dropped unless it is the primary key. The
				// key's caption then falls back to the prefix alone or to its property name.
				if (displayName == null) {
					if (fieldProp instanceof PKFieldProp == false) {
						return;
					}
				}

				// The list holds the property's own compare types first. Then come those of the
				// basedata source: the intermediate BasedataProp for a nested reference, otherwise
				// the basedata field itself. addAll keeps duplicates between the two.
				compareTypes.addAll(fieldProp.getCompareTypes());

				String fieldName;
				if (StringUtils.isNotBlank(walkerArgs.getSrcFieldName())) {
					fieldName = String.format(TWO_STR_PLACEHOLDER,
							walkerArgs.getSrcFieldName(), fieldProp.getName());
				} else {
					fieldName = fieldProp.getName();
				}
				String fieldCaption;
				if (StringUtils.isNotBlank(walkerArgs.getSrcFieldCaption())) {
					if (displayName == null) {
						fieldCaption = walkerArgs.getSrcFieldCaption();
					} else {
						fieldCaption = String.format(TWO_STR_PLACEHOLDER,
								walkerArgs.getSrcFieldCaption(),
								displayName.getLocaleValue());
					}
				} else {
					if (displayName == null) {
						fieldCaption = fieldProp.getName();
					} else {
						fieldCaption = displayName.getLocaleValue();
					}
				}

				// 主单据体
				entryEntity = findEntryEntity(entityMetadata,
						walkerArgs.getSrcDataEntityItem());

				// 后端定义的比较条件
				if (walkerArgs.getSrcFieldProp() != null) {
					// 基础资料的比较条件
					BasedataProp basedataProp = (BasedataProp) walkerArgs
							.getSrcFieldProp();
					compareTypes.addAll(basedataProp.getCompareTypes());
				} else {
					BasedataField basedataField = (BasedataField) walkerArgs
							.getSrcDataEntityItem();
					compareTypes.addAll(basedataField.getCompareTypes());
				}

				// entryEntity comes from findEntryEntity applied to the basedata field, so a field
				// inside an entry reports that entry's key. No items key is stored, because
				// comboItems stays null in this callback.
				Map<String, Object> map = createFilterColumn(fieldName,
						fieldCaption, type, entryEntity, comboItems,
						compareTypes, compareGroupId, fieldProp.getDbType());
				// Only basedata columns carry entityId, the key of the referenced base entity
				// metadata.
				map.put("entityId",
						((BasedataField) walkerArgs.getSrcDataEntityItem())
								.getRefBaseEntityMeta().getKey());
				filterColumns.add(map);

			}
		};
		// The walk starts at the root items with no source item and no name or caption prefix.
		entityMetaDataWalker(
				entityMetadata.getRootEntity().getItems(),
				entityMetadataWalker, baseDataItemWalker, null, null, null);
		return filterColumns;
	}
    /**
     * 过滤条件主单据体标识
     * @param entityMetadata 实体单据体元数据对象
     * @param entityItem 实体对象
     *
     */
	private static String findEntryEntity(EntityMetadata entityMetadata,
			EntityItem<?> entityItem) {
		// Finds the key of the nearest EntryEntity at or above the item by following parent IDs
		// through the metadata index, stopping at the root. When none is found, including for a
		// null item or a root without an ID, the root entity key is returned. Example: a field
		// whose parent is entry "lines" gives "lines", and a header field gives the root key.
		String entryEntity = null;
		if (entityItem instanceof EntryEntity) {
			entryEntity = entityItem.getKey();
		}
		if (entryEntity == null) {
			// Each call moves one level up. Recursion stops at a parent ID equal to the root ID, a
			// missing parent ID, or a parent absent from the index.
			if (entityItem != null && entityItem.getParentId() != null
					&& entityMetadata.getRootEntity().getId() != null
					&& !entityMetadata.getRootEntity().getId().equals(entityItem.getParentId())) {
				EntityItem<?> parentItem = entityMetadata.getItemById(entityItem
						.getParentId());
				if (parentItem != null) {
					entryEntity = findEntryEntity(entityMetadata, parentItem);
				}
			}

		}
		if (entryEntity == null) {
			entryEntity = entityMetadata.getRootEntity().getKey();
		}
		return entryEntity;
	}

	/**
	 * Appends one row to the entry named entryKey and fills in the parent caption, field key,
	 * field name and selection flag. It uses the model and keys given to the seven-argument
	 * constructor.
	 */
	private void addSimpleProperty(String parentKeyValue, EntityItem<?> element,
			boolean isSelected) {
		String fieldName = element.getName().toString();
		String fieldKey = element.getKey();
		int rowKey = model.createNewEntryRow(entryKey);
		model.setValue(parentKey, parentKeyValue, rowKey);
		model.setValue(fieldIdKey, fieldKey, rowKey);
		model.setValue(fieldNameKey, fieldName, rowKey);
		model.setValue(checkBoxKey, isSelected, rowKey);
	}

	/**
	 * Rebuilds metadata from formContext and writes one row per header item, plus one row per
	 * entity unless isOnlyHeader is set. Selection is matched by item ID against selectedFields.
	 * Matching keys and names are appended to the two output lists together, so index i in each
	 * refers to the same item. Header rows use the root's name as parent value; entity rows use
	 * their own name.
	 */
	public void initFields(List<String> selectedFields,
			List<String> selectedFieldKeys, List<String> selectFieldsDesc,
			boolean isOnlyHeader) {
		this.entityMetadata = getEntityMetadata(this.formContext);
		this.entityMetadata.createIndex();
		String rootName = this.entityMetadata.getRootEntity().getName()
				.toString();
		for (EntityItem<?> element : this.entityMetadata.getRootEntity()
				.getItems()) {
			// Nested entities among the root items are skipped here. Rows for entities come only
			// from the getEntitys loop below, which runs when isOnlyHeader is false.
			if (element instanceof Entity) {
				continue;
			}

			boolean isSelected = selectedFields.contains(element.getId());
			if (isSelected) {
				selectedFieldKeys.add(element.getKey());
				selectFieldsDesc.add(element.getName().toString());
			}
			addSimpleProperty(rootName, element, isSelected);
		}
		if (!isOnlyHeader) {
			for (Entity<?, ?> element : this.entityMetadata.getEntitys()) {
				boolean isSelected = selectedFields.contains(element.getId());
				if (isSelected) {
					selectedFieldKeys.add(element.getKey());
					selectFieldsDesc.add(element.getName().toString());
				}
				this.addSimpleProperty(element.getName().toString(), element,
						isSelected);
			}
		}
	}

	/**
	 * Builds a TreeNode hierarchy and replaces this.entityMetadata. The root is labelled with the
	 * root entity name, or the metadata key when unnamed. A header node is added only if it has
	 * children, plus one node per top-level entry or report entity. Sub-entries are skipped at
	 * this level and attached under their entry by EntityToTreeNode.
	 */
	public TreeNode initTreeFields(List<Map<String, Object>> formContext,
			boolean isOnlyHeader) {
		this.entityMetadata = getEntityMetadata(formContext);
		this.entityMetadata.createIndex();
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId("");
		root.setData(this.entityMetadata.getRootEntity().getId());
		if (this.entityMetadata.getRootEntity().getName() == null) {
			root.setText(this.entityMetadata.getKey());
		} else {
			root.setText(this.entityMetadata.getRootEntity().getName()
					.toString());
		}
		String headId = this.entityMetadata.getRootEntity().getId();
		TreeNode headNode = getHeadTreeNode(this.entityMetadata,
				ResManager.loadKDString("单据头", "EntityMetadataUtil_0",
						BOS_METADATA));
		if (headNode.getChildren() != null && !headNode.getChildren().isEmpty()) {
			root.addChild(headNode);
		}

		if (!isOnlyHeader) {
			for (Entity<?, ?> element : this.entityMetadata.getEntitys()) {
				if ((element instanceof EntryEntity
						|| element instanceof IReportEntity)
						&& !(element instanceof SubEntryEntity)) {
					TreeNode entryNode = new TreeNode();
					// An entry node uses the root entity ID as parent and the entry key as its own
					// ID, which its field nodes then use as their parent. An unnamed entry shows
					// its key in the localized caption.
					entryNode.setParentid(headId);
					entryNode.setId(element.getKey());
					if (element.getName() == null) {
						entryNode.setText(String.format(ResManager.loadKDString(
								"%s(单据体)", "EntityMetadataUtil_1",
								BOS_METADATA), element.getKey()));
					} else {
						entryNode.setText(String.format(ResManager.loadKDString(
								"%s(单据体)", "EntityMetadataUtil_1",
								BOS_METADATA), element.getName().toString()));
					}
					// true lets this entry list its sub-entries, and those are listed without any
					// deeper sub-entries.
					EntityToTreeNode(entryNode, element, true);
					root.addChild(entryNode);
				}
			}

		}
		return root;
	}

	/**
	 * Builds a header node under the fixed ID _headNode_ with one child per root-level item.
	 * Basedata fields are expanded by baseDataRefProps when expandBasedata is set. That check
	 * comes before the invisible check, so they appear even if their class is marked hidden. Items
	 * whose class simple name maps to true in invisibleFields are skipped. Other Field items
	 * become leaves labelled like "Amount(amount)"; items that are not fields are left out.
	 */
	public TreeNode getHeadTreeNode(EntityMetadata entityMetadata, String title) {
		String headId = "_headNode_";
		TreeNode headNode = new TreeNode();
		headNode.setParentid(entityMetadata.getRootEntity().getId());
		headNode.setId(headId);
		headNode.setText(title);
		for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
			String fieldName = "";
			if (element.getName() == null) {
				fieldName = element.getKey();
			} else {
				fieldName = element.getName().toString();
			}
			String fieldKey = element.getKey();
			if (expandBasedata && element instanceof BasedataField) {
				TreeNode baseNode = baseDataRefProps(element, headId);
				headNode.addChild(baseNode);
			} else if (getInvisibleFields().get(element.getClass()
					.getSimpleName()) != null
					&& getInvisibleFields().get(
							element.getClass().getSimpleName())) {
				continue;
			} else if (element instanceof Field<?>) {
				TreeNode node = new TreeNode();
				node.setParentid(headId);
				node.setId(fieldKey);
				node.setText(fieldName + "(" + fieldKey + ")");
				headNode.addChild(node);
			}
		}
		return headNode;
	}

	/**
	 * Same header node layout, but addTreeNode flattens entry fields into it and always expands
	 * basedata fields, regardless of expandBasedata or invisibleFields.
	 */
	public TreeNode getFieldList(EntityMetadata entityMetadata, String title) {
		String headId = "_headNode_";
		TreeNode headNode = new TreeNode();
		headNode.setParentid(entityMetadata.getRootEntity().getId());
		headNode.setId(headId);
		headNode.setText(title);
		addTreeNode(headNode, entityMetadata.getRootEntity().getItems());
		return headNode;
	}

	/**
	 * Recurses through nested entries and adds their fields directly to headNode, so every node's
	 * parent ID is the head node's ID at any depth. An unnamed item shows its key in place of the
	 * name.
	 */
	private void addTreeNode(TreeNode headNode, List<EntityItem<?>> items) {
		for (EntityItem<?> element : items) {
			String fieldName = "";
			if (element.getName() == null) {
				fieldName = element.getKey();
			} else {
				fieldName = element.getName().toString();
			}
			String fieldKey = element.getKey();
			if (element instanceof BasedataField) {
				TreeNode baseNode = baseDataRefProps(element, headNode.getId());
				headNode.addChild(baseNode);
			} else if (element instanceof EntryEntity) {
				addTreeNode(headNode, ((EntryEntity) element).getItems());
			} else if (element instanceof Field<?>) {
				TreeNode node = new TreeNode();
				node.setParentid(headNode.getId());
				node.setId(fieldKey);
				node.setText(fieldName + "(" + fieldKey + ")");
				headNode.addChild(node);
			}
		}
	}

	/**
	 * Adds one child for each basedata field and each field of the entity, plus each sub-entry
	 * when subentry is true. Basedata fields are either expanded or shown as a plain node,
	 * depending on expandBasedata. Sub-entries recurse with subentry false, so only one level of
	 * sub-entries appears beneath an entry.
	 */
	public void EntityToTreeNode(TreeNode entityTreeNode, Entity<?, ?> element,
			Boolean subentry) {
		for (EntityItem<?> controlAp : ((Entity<?, ?>) element).getItems()) {
			if (controlAp instanceof kd.bos.metadata.entity.businessfield.BasedataField) {
				if (expandBasedata) {
					TreeNode baseNode = baseDataRefProps(controlAp,
							entityTreeNode.getId());
					entityTreeNode.addChild(baseNode);
				} else {
					TreeNode node = new TreeNode();
					node.setParentid(entityTreeNode.getId());
					node.setId(controlAp.getKey());
					node.setText(controlAp.getName().toString() + "("
							+ controlAp.getKey() + ")");
					entityTreeNode.addChild(node);
				}
			} else if (controlAp instanceof Field<?>) {
				TreeNode node = new TreeNode();
				node.setParentid(entityTreeNode.getId());
				node.setId(controlAp.getKey());
				node.setText(controlAp.getName().toString() + "("
						+ controlAp.getKey() + ")");
				entityTreeNode.addChild(node);
			} else if (controlAp instanceof kd.bos.metadata.entity.SubEntryEntity
					&& subentry) {
				TreeNode subNode = new TreeNode();
				subNode.setParentid(entityTreeNode.getId());
				subNode.setId(controlAp.getKey());
				if (((Entity<?, ?>) controlAp).getName() == null) {
					subNode.setText(String.format(ResManager.loadKDString(
							"%s(子单据体)", "EntityMetadataUtil_2", BOS_METADATA),
							controlAp.getKey()));
				} else {
					subNode.setText(String.format(ResManager.loadKDString(
							"%s(子单据体)", "EntityMetadataUtil_2", BOS_METADATA),
							controlAp.getName()));
				}
				entityTreeNode.addChild(subNode);
				EntityToTreeNode(subNode, (Entity<?, ?>) controlAp, false);
			}
		}
	}

	/**
	 * Builds a node for a basedata field with its referenced properties as children. Without a
	 * base entity ID, or when the ID maps to no number, the bare field node is returned. Otherwise
	 * the type is fetched for the field's runtime reference properties, and each property becomes
	 * a child. Plain ones appear as "fieldKey.prop" and nested BasedataProps expand to
	 * "fieldKey.prop.sub". Multi-basedata properties appear only through matching configured
	 * reference names.
	 */
	public TreeNode baseDataRefProps(EntityItem<?> element, String headId) {
		String fieldName = "";
		if (element.getName() == null) {
			fieldName = element.getKey();
		} else {
			fieldName = element.getName().toString();
		}
		String fieldKey = element.getKey();
		TreeNode bdFldNode = new TreeNode();
		bdFldNode.setParentid(headId);
		bdFldNode.setId(fieldKey);
		bdFldNode.setText(fieldName + "(" + fieldKey + ")");
		String refBaseEntityId = ((BasedataField) element).getBaseEntityId();
		if (StringUtils.isBlank(refBaseEntityId)) {
			return bdFldNode;
		}
		String refBaseEntityNumber = MetadataDao
				.getEntityNumberById(refBaseEntityId);
		if (refBaseEntityNumber == null) {
			return bdFldNode;
		}
		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache
				.getSubDataEntityType(refBaseEntityNumber,
						((IBasedataField) element).getRuntimeRefProps());

		String baseName = dt.getDisplayName().toString();
		// 添加引用属性节点
		for (IDataEntityProperty refProp : dt.getProperties()) {
			String key = refProp.getName();
			// This branch excludes collection and system properties and those whose class maps to
			// false in invisibleFields; an unmapped class counts as shown. One exception: a
			// MulBasedataProp with configured reference properties is expanded below, and only for
			// matching reference names.
			if ((refProp instanceof ICollectionProperty) || isSysField(refProp)
					|| !isInvisibleField(refProp.getClass().getSimpleName())) {
				
				if (refProp instanceof MulBasedataProp
						&& ((BasedataField) element).getRefProps() != null) {
					List<RefProp> refProps = ((BasedataField) element).getRefProps();
					for (RefProp ref : refProps) {
						// 引用属性名称
						String name = ref.getName();
						if (refProp instanceof MulBasedataProp) {
							String refBaseName = ((MulBasedataProp) refProp)
									.getDisplayName().toString();
							DynamicObjectType refDt = ((MulBasedataProp) refProp)
									.getDynamicCollectionItemPropertyType();
							// The first BasedataProp in the multi-basedata item type supplies the
							// sub-properties. A reference named "groups.number" matches when key
							// is "groups" and the sub-property is "number". The node ID is the
							// field key plus the configured reference name.
							IDataEntityProperty datapro = getBaseDataProp(refDt);
							if (datapro != null) {
								for (IDataEntityProperty refProp2 : ((BasedataProp) datapro)
										.getDynamicComplexPropertyType()
										.getProperties()) {
									if ((refProp2 instanceof ICollectionProperty)
											|| isSysField(refProp2)
											|| !isInvisibleField(refProp2
													.getClass().getSimpleName())) {
										// ignore it
									} else if (name.equals(key + "."
											+ refProp2.getName())) {
										String displayName = ((DynamicProperty) refProp2)
												.getDisplayName().toString();
										TreeNode refPropNode = new TreeNode();
										refPropNode.setParentid(fieldKey);
										refPropNode.setId(fieldKey + "."
												+ ref.getName());
										refPropNode.setText(baseName + "."
												+ refBaseName + "."
												+ displayName);
										bdFldNode.addChild(refPropNode);
									}
								}
							}
						}
					}
				}else
				continue;
			} else if (refProp instanceof BasedataProp) {
				// A single basedata reference is expanded one level. Each shown, non-system,
				// non-collection sub-property becomes a child with ID "fieldKey.prop.sub" and a
				// caption joining the base, reference and sub-property display names.
				String refBaseName = ((BasedataProp) refProp).getDisplayName()
						.toString();
				DynamicObjectType refDt = ((BasedataProp) refProp)
						.getDynamicComplexPropertyType();
				for (IDataEntityProperty refProp2 : refDt.getProperties()) {
					if ((refProp2 instanceof ICollectionProperty)
							|| isSysField(refProp2)
							|| !isInvisibleField(refProp2.getClass()
									.getSimpleName())) {
						// ignore it
					} else {
						String displayName = ((DynamicProperty) refProp2).getDisplayName().toString();
						TreeNode refPropNode = new TreeNode();
						refPropNode.setParentid(fieldKey);
						refPropNode.setId(String.format(THREE_STR_PLACEHOLDER,
								fieldKey, refProp.getName(), refProp2.getName()));
						refPropNode
								.setText(String.format(THREE_STR_PLACEHOLDER,
										baseName, refBaseName, displayName));
						bdFldNode.addChild(refPropNode);
					}
				}
			} else {
				// Any other shown property becomes a child with ID "fieldKey.prop", captioned with
				// the base display name and its own, such as "Customer.Name". The cast needs a
				// DynamicProperty.
				String displayName = ((DynamicProperty) refProp).getDisplayName().toString();
				TreeNode refPropNode = new TreeNode();
				refPropNode.setParentid(fieldKey);
				refPropNode.setId(fieldKey + "." + refProp.getName());
				refPropNode.setText(baseName + "." + displayName);
				bdFldNode.addChild(refPropNode);
			}

		}
		return bdFldNode;
	}

	/**
	 * Only IFieldHandle properties can be system fields; every other property counts as
	 * non-system.
	 */
	private boolean isSysField(IDataEntityProperty property) {
		if (property instanceof IFieldHandle) {
			return ((IFieldHandle) property).isSysField();
		}
		return false;
	}

	/**
	 * Returns the first BasedataProp in the type's property order, or null when the type has none.
	 */
	private IDataEntityProperty getBaseDataProp(DynamicObjectType dt) {
		IDataEntityProperty basedataProp = null;
		for(IDataEntityProperty prop : dt.getProperties())
		{
			if(prop instanceof BasedataProp)
			{
				basedataProp = prop;
				break;
			}
		}
		return basedataProp;
	}
    /**
     *静态方法，得到ListFieldTree，从list item创建
     *
     */
	public static Map<String, Object> getMoblistFieldTree(
			List<Map<String, Object>> items) {
		// Builds the mobile list root: the system elements, including the mobile panels and
		// toolbar, with the entity's field tree appended last. The caption is loaded with
		// loadKDString, not through getDisplayName as in getlistFieldTree(List, Lang). Rebuilding
		// the metadata strips ReportFilterMeta from the caller's first map.
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", "root");
		node.put("Type",
				BILL_LIST);
		node.put("Name", ResManager.loadKDString("列表元素",
				"EntityMetadataUtil_3", BOS_METADATA));
		node.put(CREATE_TYPE, 1);
		List<Map<String, Object>> nodeItems = getSystemMobListElements();
		node.put(ITEMS, nodeItems);
		EntityMetadata meta = getEntityMetadata(items);
		nodeItems.add(getlistFieldTree(meta, 3,
				true, false));
		return node;
	}
    /**
     *静态方法，得到ListFieldTree
     *@param items 实体数据项对象
     *
     */
	public static Map<String, Object> getlistFieldTree(
			List<Map<String, Object>> items) {
		// Uses Lang.get() as the language for the root caption and the system elements.
		return getlistFieldTree(items, Lang.get());
	}
    
    /**
     *静态方法，得到ListFieldTree,带国际化逻辑
     *@param items 实体数据项对象
     *@param lang 国际化lang
     *
     */
	public static Map<String, Object> getlistFieldTree(
			List<Map<String, Object>> items, Lang lang) {
		// Root map with Id root, type billList and CreateType 1. Its Items hold the system list
		// elements followed by the entity field tree, built with the sequence column and without
		// entries.
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", "root");
		node.put("Type",
				BILL_LIST);
		node.put("Name", getDisplayName(
				ResManager.getLocaleString("列表元素",
						"EntityMetadataUtil_3", BOS_METADATA), lang));
		node.put(CREATE_TYPE, 1);
		List<Map<String, Object>> nodeItems = getSystemListElements(lang);
		node.put(ITEMS, nodeItems);
		EntityMetadata meta = getEntityMetadata(items);
		nodeItems.add(getlistFieldTree(meta, 3,
				true, false));
		return node;
	}
    /**
     *静态方法，得到国际化lang 对应的值
     *@param data 值
     *@param lang 国际化lang
     */
	private static String getDisplayName(LocaleString data, Lang lang) {
		// Looks up the text stored under the language's string form. When that text is missing or
		// blank it falls back to the LocaleString's own toString.
		String value = data.get(lang.toString());
		if (StringUtils.isBlank(value)) {
			value = data.toString();
		}
		return value;
	}
    
    /**
     *静态方法，得到getSystemListElements
     */
	public static List<Map<String, Object>> getSystemMobListElements() {
		return getSystemMobListElements(Lang.get());
	}
	public static List<Map<String, Object>> getSystemMobListElements(Lang lang) {
		// Starts from the full desktop element list and appends five mobile entries: filter panel,
		// sort panel, advanced filter panel, toolbar and toolbar item.
		List<Map<String, Object>> nodeItems = getSystemListElements(lang);
		Map<String, Object> nodeItem;
		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MobFilterPanelAp");
		nodeItem.put("Type", "MobFilterPanelAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("移动过滤项",
						"EntityMetadataUtil_19", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MobSortPanelAp");
		nodeItem.put("Type", "MobSortPanelAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("移动排序项",
						"EntityMetadataUtil_20", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MobAdvFilterPanelAp");
		nodeItem.put("Type", "MobAdvFilterPanelAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("高级筛选面板", "EntityMetadataUtil_21",
						BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MToolbarAp");
		nodeItem.put("Type", "MToolbarAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("工具栏", "EntityMetadataUtil_16",
						BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MBarItemAp");
		nodeItem.put("Type", "MBarItemAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("工具栏项",
						"EntityMetadataUtil_17", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);
		return nodeItems;
	}
	
    /**
     *静态方法，得到SystemListElements
     */
	public static List<Map<String, Object>> getSystemListElements() {
		return getSystemListElements(Lang.get());
	}
    /**
     *静态方法，得到SystemListElements，带国际化
     *@param lang 国际化lang
     */
	public static List<Map<String, Object>> getSystemListElements(Lang lang) {
		// Each element uses the same string for Id and Type, a localized Name and CreateType 1.
		// The list is new on every call, so callers can append to it, as the mobile and tree
		// builders do.
		List<Map<String, Object>> nodeItems = new ArrayList<>();
		Map<String, Object> nodeItem;
		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "ListColumnGroupAp");
		nodeItem.put("Type", "ListColumnGroupAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("列表字段分组",
						"EntityMetadataUtil_4", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "MergeListColumnAp");
		nodeItem.put("Type", "MergeListColumnAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("合并列表字段",
						"EntityMetadataUtil_5", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "DynamicTextListColumnAp");
		nodeItem.put("Type", "DynamicTextListColumnAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("动态文本列表字段",
						"EntityMetadataUtil_6", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "CardFlexPanelAp");
		nodeItem.put("Type", "CardFlexPanelAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("卡片布局容器",
						"EntityMetadataUtil_7", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "LabelAp");
		nodeItem.put("Type", "LabelAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("标签",
						"EntityMetadataUtil_8", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "ButtonAp");
		nodeItem.put("Type", "ButtonAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("按钮",
						"EntityMetadataUtil_9", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "ImageAp");
		nodeItem.put("Type", "ImageAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("图片",
						"EntityMetadataUtil_10", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "VectorAp");
		nodeItem.put("Type", "VectorAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("矢量图标",
						"EntityMetadataUtil_11", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "CardSelectorAp");
		nodeItem.put("Type", "CardSelectorAp");
		nodeItem.put("Name",
				getDisplayName(ResManager.getLocaleString("卡片选择标志",
						"EntityMetadataUtil_12", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "ListOperationColumnAp");
		nodeItem.put("Type", "ListOperationColumnAp");
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("操作列",
						"EntityMetadataUtil_13", BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "VoucherNoListColumnAp");
		nodeItem.put("Type", "VoucherNoListColumnAp");
		// The scheme filter type is added only when the license model type is not 4.
		if (CoreLicenseService.getModelType() != 4) {
			nodeItem.put("SchemeFilterApType", "SchemeVoucherFilterColumnAp");
		}
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("凭证号列表字段", "EntityMetadataUtil_22",
						BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<>(4);
		nodeItem.put("Id", "ApproverListColumnAp");
		nodeItem.put("Type", "ApproverListColumnAp");
		// The approver column also names its filter, common filter and scheme filter appearance
		// types, and is marked multi-valued and not custom.
		nodeItem.put("FilterApType", "FilterColumnAp");
		nodeItem.put("CommonFilterApType", "CommonApproverFilterColumnAp");
		nodeItem.put("SchemeFilterApType", "SchemeApproverFilterColumnAp");
		nodeItem.put("IsMulti", true);
		nodeItem.put("Custom", false);
		nodeItem.put("Name", getDisplayName(
				ResManager.getLocaleString("当前审批人字段", "EntityMetadataUtil_18",
						BOS_METADATA), lang));
		nodeItem.put(CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		return nodeItems;
	}

	/**
	 * Convenience overload: level 3, no sequence column, entries included.
	 */
	public static Map<String, Object> getlistFieldTree(EntityMetadata meta) {
		return getlistFieldTree(meta, 3, false, true);
	}
    /**
     *静态方法，得到ListFieldTree
     *@param meta 实体元数据对象
     *@param level 单据体层级
     *@param isNeedSeq 是否需要序列好
     *@param isIncludeEntry 是否需要需要分录
     */
	public static Map<String, Object> getlistFieldTree(EntityMetadata meta, int level, boolean isNeedSeq, boolean isIncludeEntry) {
		// The tree type is billList, and the third argument is always true in this class.
		MainEntity entity = meta.getRootEntity();
		return entity.createEntityTree(BILL_LIST, isNeedSeq, true, level, isIncludeEntry);
	}
	
    /**
     *静态方法，得到getRptFieldTree
     *@param items items
     */
	public static Map<String, Object> getRptFieldTree(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);
		MainEntity entity = meta.getRootEntity();
		// Report tree: type report, sequence column on, level 3, entries excluded.
		return entity.createEntityTree("report", true, true, 3, false);
	}

	/**
	 * Maps an item or property class simple name to a flag. getHeadTreeNode skips items whose
	 * class maps to true, while baseDataRefProps hides properties whose class maps to false.
	 * isInvisibleField reports true for any class not in the map.
	 */
	private Map<String, Boolean> invisibleFields = new HashMap<>();

	public Map<String, Boolean> getInvisibleFields() {
		return invisibleFields;
	}

	public void setInvisibleFields(Map<String, Boolean> invisibleFields) {
		// Replaces the whole map, dropping the defaults that the no-argument constructor added.
		this.invisibleFields = invisibleFields;
	}

	public void addInvisibleField(String fieldName, boolean isVisible) {
		// Stores the flag as given under the class simple name, overwriting any existing entry.
		this.invisibleFields.put(fieldName, isVisible);
	}

	private boolean isInvisibleField(String fieldType) {
		if (invisibleFields.containsKey(fieldType)) {
			// The stored Boolean is unboxed, so a null value stored for a key throws
			// NullPointerException here.
			return invisibleFields.get(fieldType);
		}else{
			return true;
		}
	}
    
	/**
	 * Defaults to true, so header and entity trees expand basedata fields unless
	 * setExpandBasedata(false) is called.
	 */
	private boolean expandBasedata = true;
}
