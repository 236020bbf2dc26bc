/*
 * Describes a metadata model type as a tree of categories holding element types, plus property
 * groups, and offers static lookup and classification helpers. Instances are filled through the
 * ISupportInitialize protocol: beginInit, then the category list is populated, then endInit
 * indexes every element type by id and orders the categories by seq. Lookups by id go through the
 * transient map built in endInit, so getElementType finds nothing until endInit has run. The
 * static overloads resolve a type through DomainModelTypeFactory, using the current language as
 * the default locale, and the model-name constants feed getPageTypeByModelType.
 */
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.lang.Lang;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据的元数据
 */
@SdkPublic
public class DomainModelType implements ISupportInitialize {
	private List<Category> categories;

	private List<PropertyGroup> propertyGroups;

	/**
	 * True only between beginInit and endInit; it is transient, so Java serialization leaves it
	 * out, as it does the element index below.
	 */
	private transient Boolean isInit = false;

	/**
	 * Maps element type id to element type and is filled only by endInit; when two categories hold
	 * the same id, the one visited later wins.
	 */
	private transient Map<String, ElementType> dctElements = new HashMap<>();

	public boolean isEntity() {
		return _isEntity;
	}

	private boolean _isEntity = false;

	public DomainModelType() {
		this.categories = new CategoryCollection();
		this.propertyGroups = new PropertyGroupCollection();
	}

	/**
	 * 获取DomainModelType
	 * 
	 * @param domainModelTypeId
	 * @return
	 */
	public static DomainModelType getDomainModelType(String domainModelTypeId) {
		// The default locale is Lang.get() rendered as a string and is read again on every call.
		String locale = Lang.get().toString();
		return getDomainModelType(domainModelTypeId, locale);
	}

	/**
	 * getDomainModelType
	 * 
	 * @param domainModelTypeId
	 * @param locale
	 * @return
	 */
	public static DomainModelType getDomainModelType(String domainModelTypeId, String locale) {
		// Properties are included by default; only the overloads with a boolean can leave them
		// out.
		return getDomainModelType(domainModelTypeId, true, locale);
	}

	/**
	 * 获取DomainModelType
	 * 
	 * @param domainModelTypeId
	 * @return
	 */
	public static DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties) {
		String locale = Lang.get().toString();
		return getDomainModelType(domainModelTypeId, includeProperties, locale);
	}

	/**
	 * 根据域模型类型id获取域模型类型
	 * 
	 * @param domainModelTypeId
	 * @param locale
	 * @return
	 */
	public static DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties,
			String locale) {
		// Every overload ends here, so loading and any caching are handled by
		// DomainModelTypeFactory.
		return DomainModelTypeFactory.getDomainModelType(domainModelTypeId, includeProperties, locale);
	}

	/**
	 * 获取DomainModelType的基础实体
	 * 
	 * @return 获取DomainModelType的基础实体
	 */
	public static List<IDataEntityType> getDomainModelTypeEntityTypes() {
		// Builds a fresh list on each call, always in the order model type, category, element
		// type, property, property group.
		List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(DomainModelType.class));
		dts.add(OrmUtils.getDataEntityType(Category.class));
		dts.add(OrmUtils.getDataEntityType(ElementType.class));
		dts.add(OrmUtils.getDataEntityType(Property.class));
		dts.add(OrmUtils.getDataEntityType(PropertyGroup.class));
		return dts;
	}

	/**
	 * 根据模型类型获取页面类型
	 * 
	 * @param modelType
	 * @return
	 */
	@SuppressWarnings("incomplete-switch")
	public static PageType getPageTypeByModelType(String modelType) {
		PageType pageType = PageType.Page;
		// 业务实体单据
		switch (modelType) {
		case FORMMODEL_BASE:
		case FORMMODEL_BILL:
		case FORMMODEL_KM:
		case LOGBILLMODEL:
			pageType = PageType.EntityObject;
			break;
			// 报表
		case FORMMODEL_REPORT:
		case FORMMODEL_REPORTLIST:
			pageType = PageType.Report;
			break;
			// 参数设置
		case FORMMODEL_PARAMETER:
		case FORMMODEL_PUBLICPARAMETER:
		case FORMMODEL_APPLICATIONPARAMETER:
		case FORMMODEL_BILLPARAMETER:
			pageType = PageType.Parameter;
			break;
		default:
			pageType = PageType.Page;
			break;
		}
		return pageType;
	}

	public static final String FORMMODEL_DYNAMICFORM = "DynamicFormModel";
	
	public static final String CardModel = "CardModel";
	public static final String FORMMODEL_BILL = "BillFormModel";
	public static final String FORMMODEL_MOBILEBILL = "MobileBillFormModel";
	public static final String WORKFLOW_PLUGIN_MODEL = "WORKFLOW_PLUGIN_MODEL";


	public static final String FORMMODEL_DESIGNMOBILEBILL = "DesignMobileBillFormModel";
	public static final String FORMMODEL_MOBILE = "MobileFormModel";
	public static final String FORMMODEL_BASE = "BaseFormModel";
	public static final String FORMMODEL_KM = "KMModel";
	public static final String FORMMODEL_WIDGET = "WidgetFormModel";
	public static final String FORMMODEL_MOBILELIST = "MobileListModel";
	public static final String FORMMODEL_QUERYLIST = "QueryListModel";
	public static final String FORMMODEL_PARAMETER = "ParameterFormModel";
	public static final String FORMMODEL_PUBLICPARAMETER = "ParameterFormModel_public";
	public static final String FORMMODEL_APPLICATIONPARAMETER = "ParameterFormModel_application";
	public static final String FORMMODEL_BILLPARAMETER = "ParameterFormModel_bill";
	public static final String FORMMODEL_USERGUIDE = "UserGuideFormModel";
	public static final String FORMMODEL_MOBUSERGUIDE = "MobUserGuideFormModel";
	public static final String FORMMODEL_REPORT = "ReportFormModel";
	public static final String BillListCardViewModel = "BillListCardViewModel";
	public static final String CarEntryMenuModel = "CarEntryMenuModel";
	public static final String PERMISSOMMODEL = "PermissomModel";
	public static final String FORMMODEL_PRINT = "PrintModel";
	public static final String ConvertRuleModel = "ConvertRuleModel";
	public static final String CtCpRuleModel = "CtCpRuleModel";
	public static final String CtConvertRuleModel = "CtConvertRuleModel";
	public static final String WriteBackRuleModel = "WriteBackRuleModel";
	public static final String APPMODEL = "AppModel";
	public static final String QUERYSOURCEMODEL = "QuerySourceModel";
	public static final String NoCodeModel = "NoCodeModel";
	public static final String BALANCEMODEL = "BalanceModel";
	public static final String BALANCEUPDATEMODEL = "BalanceUpdateModel";
	public static final String FORMMODEL_REPORTLIST = "ReportQueryListModel";
	public static final String EARLY_WARN_MODEL = "EarlyWarnModel";
	public static final String WARN_SCHEDULE_MODEL = "WarnScheduleModel";
	public static final String LOGBILLMODEL = "LogBillFormModel";
	public static final String PHYSICAL_DATAMODEL = "PhysicalDataModel";
	public static final String WIDETABLEBILLFORMMODEL = "WideTableBillFormModel";
	public static final String WIDETABLEBASEFORMMODEL = "WideTableBaseFormModel";

	public static final String KWCFORMMODEL = "KWCFormModel";

	/**
	 * A process-wide suffix shared by all instances; getVersion appends it, and only
	 * setExtendsVersion changes it.
	 */
	private static long extendsVersion = 0;

	private Map<String, Object> customData = new HashMap<String, Object>();

	private String id;

	private boolean fillLocale = false;

	private LocaleString name;

	@SimplePropertyAttribute(name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isFillLocale() {
		return fillLocale;
	}

	public void setFillLocale(boolean fillLocale) {
		this.fillLocale = fillLocale;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * 分类列表
	 * 
	 * @return
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = Category.class, name = "Categories")
	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * 属性组合列表
	 * 
	 * @return
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = PropertyGroup.class, name = "PropertyGroups")
	public List<PropertyGroup> getPropertyGroups() {
		return propertyGroups;
	}

	@Override
	public void endInit() {
		// Only element types reached through categories are indexed; property groups are not
		// examined.
		for (Category ct : this.categories) {
			for (ElementType el : ct.getElementTypes()) {
				// Entries are only added here and never cleared, so calling endInit again keeps
				// ids from earlier runs.
				dctElements.put(el.getId(), el);
			}
		}
		// Only the category order changes; element types inside each category keep their list
		// order.
		sortItems();
		// The flag is reset only after the work, so isInitialized reports true throughout the
		// indexing and sorting above.
		isInit = false;

	}

	@Override
	public void beginInit() {
		isInit = true;

	}

	public boolean isInitialized() {
		return isInit;
	}

	/**
	 * Returns null for an unknown id, and for every id before endInit has run.
	 */
	public ElementType getElementType(String id) {
		return this.dctElements.get(id);
	}

	/**
	 * Returns the live index itself, so changes made by callers alter later getElementType
	 * results.
	 */
	public Map<String, ElementType> getElementTypes() {
		return dctElements;
	}

	public static String getVersion() {
		// The suffix is appended with no separator: extendsVersion 5 gives "1.23.3315", and the
		// default 0 gives "1.23.3310".
		StringBuffer stringBuffer = new StringBuffer("1.23.331");
		stringBuffer.append(extendsVersion);
		return stringBuffer.toString();
	}

	// 根据Seq排序
	private void sortItems() {
		// Collections.sort is stable, so categories with equal seq keep their relative order.
		Collections.sort(categories, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));
	}

	public static long getExtendsVersion() {
		return extendsVersion;
	}

	public static void setExtendsVersion(long extendsVersion) {
		DomainModelType.extendsVersion = extendsVersion;
	}

	public Map<String, Object> getCustomData() {
		return customData;
	}

	/**
	 * Replaces the map reference outright; a caller still holding the old map no longer sees what
	 * later callers of getCustomData change.
	 */
	public void setCustomData(Map<String, Object> customData) {
		this.customData = customData;
	}

}
