/*
 * Holds an application's metadata as an AppElement with the app's own properties, plus lists of
 * menu and function-packet elements; id, name and industry are read from and written to that
 * AppElement. convertFromDesignMeta pulls values from a DesignAppMeta and fills missing defaults,
 * while setDesignMeta and setDesignMetaL push values back into the design records and stamp
 * creator and modifier data. Locale text is gathered by getLocaleItems and written back by
 * fillTermRes through AppTermItemBuilder, which walks properties by dotted path keys. beginInit
 * and endInit toggle a flag that decides whether the id lookup maps are rebuilt when read.
 */
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.service.ITimeService;
import kd.bos.service.TimeService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class AppMetadata extends AbstractMetadata {

    private AppElement appElement;
    private List<AppMenuElement> appMenus;
    private List<AppFunctionPacketElement> appFunctionPackets;
    /**
     * Lookups by element id, built from appMenus and appFunctionPackets by setMapMenus and
     * setMapFuncs; when two elements share an id, the later one in the list wins.
     */
    private Map<String, AppMenuElement> mapMenus;
    private Map<String, AppFunctionPacketElement> mapFunctionPackets;

    private String bizCloudID;
    private Long industryId;

    private String number;

    @SimplePropertyAttribute
    public String getNumber() {
        // A blank own number falls back to the AppElement's number, so this getter depends on
        // appElement being non-null.
        if(StringUtils.isBlank(number)){
            return getAppElement().getNumber();
        }else{
            return number;
        }
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute
    public String getBizCloudID() {
        return bizCloudID;
    }

    public void setBizCloudID(String bizCloudID) {
        this.bizCloudID = bizCloudID;
    }

    @SimplePropertyAttribute
    public Long getIndustryId() {
        // Industry id lives on the AppElement, so it follows whatever element setAppElement
        // installs.
        return appElement.getIndustryId();
    }

    public void setIndustryId(Long industryId) {
        appElement.setIndustryId(industryId);
    }

    public Map<String, AppMenuElement> getMapMenus() {
        // The map is rebuilt from the current menu list on every call unless initialization is in
        // progress, so edits to the list show up here without extra bookkeeping.
        setMapMenus();
        return mapMenus;
    }

    public Map<String, AppFunctionPacketElement> getMapFuncs() {
        setMapFuncs();
        return mapFunctionPackets;
    }

    /**
     * Set by beginInit and cleared by endInit; while it is true the lookup maps keep whatever they
     * held from the last build.
     */
    private boolean _isInitialize;

    /**
     * A fresh instance starts with model type "AppModel", an empty AppElement and empty lists.
     */
    public AppMetadata() {
        this.setModelType("AppModel");
        this.appElement = new AppElement();
        this.appMenus = new ArrayList<>();
        this.appFunctionPackets = new ArrayList<>();
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = AppMenuElement.class)
    public List<AppMenuElement> getAppMenus() {
        return appMenus;
    }

    public void setAppMenus(List<AppMenuElement> appMenus) {
        this.appMenus = appMenus;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = AppFunctionPacketElement.class)
    public List<AppFunctionPacketElement> getAppFunctionPackets() {
        return appFunctionPackets;
    }

    public void setAppFunctionPackets(List<AppFunctionPacketElement> appFunctionPackets) {
        this.appFunctionPackets = appFunctionPackets;
    }

    private void setMapMenus(){
        if(!_isInitialize){
            // A new map replaces the old one on each build, so entries for removed menus do not
            // linger.
            mapMenus = new HashMap<String, AppMenuElement>(16);
            for(AppMenuElement menu : this.getAppMenus()){
                mapMenus.put(menu.getId(), menu);
            }
        }
    }

    private void setMapFuncs(){
        if(!_isInitialize){
            mapFunctionPackets = new HashMap<String, AppFunctionPacketElement>(16);
            for(AppFunctionPacketElement func : this.getAppFunctionPackets()){
                mapFunctionPackets.put(func.getId(), func);
            }
        }
    }


    /**
     * The primary key is the AppElement's id, so the metadata and its element always report the
     * same id.
     */
    @Override
    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return this.appElement.getId();
    }

    @Override
    public void setId(String id) {
        // Writes the id to both the base class and the element so the two stay in step.
        super.setId(id);
        this.appElement.setId(id);
    }

    public LocaleString getName() {
        return this.appElement.getName();
    }

    public void setName(LocaleString name) {
        this.appElement.setName(name);
    }

    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("AppModel")
    public String getModelType() {
        return super.getModelType();
    }

    @Override
    public String getBizappId() {
        // An application's bizapp id is its own id.
        return this.getId();
    }
	
	@ComplexPropertyAttribute
    public AppElement getAppElement() {
        return appElement;
    }

    public void setAppElement(AppElement appElement) {
        this.appElement = appElement;
    }

    @Override
    public void beginInit() {
        this._isInitialize = true;
    }

    @Override
    public void endInit() {
        this._isInitialize = false;
    }

    @Override
    public boolean isInitialized() {
        return this._isInitialize;
    }
	
    @Override
	public IDataEntityType getDesingerMetaType(){
		return OrmUtils.getDataEntityType(DesignAppMeta.class);
	}

    @Override
	public IDataEntityType getDesingerMetaLType(){
		return OrmUtils.getDataEntityType(DesignAppMetaL.class);
	}

	/**
	 * 获取所有可国际化内容
	 * 
	 * @return
	 */
	public Object getLocaleItems() {
		// Builds every localizable value through AppLangItemBuilder and groups the maps it returns
		// by key prefix into "app", "appmenus" and "appfuncs".
		DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
		AppLangItemBuilder builder = new AppLangItemBuilder(new DomainModelBinder(domainModel));
		Map<String, Object> ret = new HashMap<>();
		builder.builderResouces(this, null);
		List<Map<String, ILocaleValue<?>>> localeValues = builder.getLocaleItemValues();

		Map<String, ILocaleValue<?>> appMap = new HashMap<>();
		Map<String, ILocaleValue<?>> appMenuMap = new HashMap<>();
		Map<String, ILocaleValue<?>> appFuncMap = new HashMap<>();
		for (Map<String, ILocaleValue<?>> localeValue : localeValues) {
			for (String key : localeValue.keySet()) {
				// Grouping is by prefix, so a map holding a key such as one starting with
				// "AppMetadata.AppMenus." is copied whole into appMenuMap; putAll takes all
				// entries of that map, not just the matching key.
				if(key.startsWith("AppMetadata.AppElement.")){
					appMap.putAll(localeValue);
				} else if (key.startsWith("AppMetadata.AppMenus.")) {
					appMenuMap.putAll(localeValue);
				} else if (key.startsWith("AppMetadata.AppFunctionPackets.")) {
					appFuncMap.putAll(localeValue);
				}
			}
		}
		ret.put("app", appMap);
		ret.put("appmenus", appMenuMap);
		ret.put("appfuncs", appFuncMap);
		return ret;
	}

    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        DesignAppMeta designAppMeta = (DesignAppMeta) designMeta;
        this.setBizCloudID(designAppMeta.getBizCloudID());
        // An industry id of 0 is stored as null, matching setDesignMeta, which writes 0L when the
        // id is null, so the value round-trips.
        if (this.getAppElement().getIndustryId() != null && this.getAppElement().getIndustryId() == 0)
            this.setIndustryId(null);
        this.setNumber(designAppMeta.getNumber());
        // 填充 mainFormNumber
        String formId = this.getAppElement().getMainFormID();
        // The main form number is looked up only when it is missing and a form id exists; a blank
        // lookup result leaves it unset.
        if (StringUtils.isBlank(this.getAppElement().getMainFormNumber()) && StringUtils.isNotBlank(formId)) {
            MetadataReader reader = new MetadataReader();
            // Applying the build context's upgrade strategy makes the reader resolve the number
            // from the tables that strategy selects.
            if (this.getBuildContext() != null)
                reader.setUpgradeStrategy(this.getBuildContext().getUpgradeStrategy());
            String key = reader.getNumberById(formId);
            if (StringUtils.isNotBlank(key)) {
                this.getAppElement().setMainFormNumber(key);
            }
        }
        // 填充mainFormType
        String mainFormType = this.getAppElement().getMainFormType();
        // A blank main form type defaults to "0", and a blank home URL becomes an empty string, so
        // null is never kept for either.
        if (StringUtils.isBlank(mainFormType)) {
            this.getAppElement().setMainFormType("0");
        }
        String homeURL = this.getAppElement().getHomeURL();
        if(StringUtils.isBlank(homeURL)) {
            this.getAppElement().setHomeURL("");
        }
        // 将 description 迁移到 appElement 中
        if (StringUtils.isBlank(this.getAppElement().getDescription()) && StringUtils.isNotBlank(designAppMeta.getDescription())) {
            this.getAppElement().getDescription().put("zh_CN", designAppMeta.getDescription());
        }
    }

    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        // Copies the element's fields onto the design record; the reverse of
        // convertFromDesignMeta.
        AppElement appElement = this.getAppElement();
        DesignAppMeta designAppMeta = (DesignAppMeta) designMeta;
        designAppMeta.setNumber(this.getNumber());
        designAppMeta.setAllUserApp(appElement.getAllUserApp());
        designAppMeta.setBackImage(appElement.getBackImage());
        designAppMeta.setBizCloudID(this.getBizCloudID());
        designAppMeta.setDbRoute(appElement.getDbRoute());
        designAppMeta.setDependency(appElement.getDependency());
        designAppMeta.setDependencyID(appElement.getDependencyID());
        // The reference app id is copied only together with a real industry id; without one the
        // record gets industry 0 and its reference app id is left as it is.
        if (this.getIndustryId() != null) {
            designAppMeta.setIndustryId(this.getIndustryId());
            designAppMeta.setRefAppId(appElement.getRefAppId());
        } else {
            designAppMeta.setIndustryId(0L);
        }
        designAppMeta.setDeployStatus(appElement.getDeployStatus());
        designAppMeta.setHelpURL(appElement.getHelpURL());
        designAppMeta.setImage(appElement.getImage());
        designAppMeta.setLabel(appElement.getLabel());
        designAppMeta.setMainFormID(appElement.getMainFormID());
        designAppMeta.setMainFormName(appElement.getMainFormName());
        designAppMeta.setOpenType(appElement.getOpenType());
        designAppMeta.setSeq(appElement.getSeq());
        designAppMeta.setSimpleNumber(appElement.getSimpleNumber());
        designAppMeta.setUserType(appElement.getUserType());
        designAppMeta.setOrgFunc(appElement.getOrgFunc());
        designAppMeta.setVisible(appElement.getVisible());
        designAppMeta.setMainFormType(appElement.getMainFormType());
        designAppMeta.setHomeURL(appElement.getHomeURL());
        DesignAppMeta designDbMeta = null;
        // Reads the stored record for this id to keep its original creator and create date; a
        // failed read is treated the same as no stored record.
        try {
            IDataEntityType designerMetaType = OrmUtils.getDataEntityType(DesignAppMeta.class);
            designDbMeta = (DesignAppMeta) BusinessDataReader.read(designMeta.getId(), designerMetaType, false);
        } catch (Exception e) {
        }
        ITimeService timeService = new TimeService();
        Date curTime = timeService.getCurrentSystemTime();
        // 获取当前用户
        long curUserId = Long.parseLong(RequestContext.get().getUserId());

        designAppMeta.setModifier(curUserId);
        // An existing record keeps its creator and create date and gets the current time as modify
        // date; a new one gets the current user and time as creator and create date.
        if (designDbMeta != null) {
            // 主单存在
            designAppMeta.setModifyDate(curTime);
            designAppMeta.setCreateDate(designDbMeta.getCreateDate());
            designAppMeta.setCreater(designDbMeta.getCreater());
        } else {
            // 主单不存在
            designAppMeta.setCreateDate(curTime);
            designAppMeta.setCreater(curUserId);
        }
        designAppMeta.setAppVersion(appElement.getVersion());
    }

    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        DesignAppMetaL designAppMetaL = (DesignAppMetaL) designMetaL;
        // Takes the name and description for one locale, so this runs once per locale being saved.
        designAppMetaL.setName(this.getName().getItem(localeId));
        designAppMetaL.setDescription(this.getAppElement().getDescription().getItem(localeId));
    }

    @Override
    protected void fillTermRes() {
        super.fillTermRes();
    }

	@Override
	public void fillTermRes(Map<String, Map<String, Object>> map) {
		// A null or empty map returns at once and leaves the metadata unchanged.
		if (map == null || map.isEmpty()) {
			return;
		}
		// Copies the nested maps into a map with Object values because the builder takes that
		// type.
		Map<String, Object> res = new HashMap<>(map.size());
        for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
            res.put(item.getKey(), item.getValue());
        }
		DomainModelType domainModel = DomainModelType.getDomainModelType(this.getModelType(), false);
		AppTermItemBuilder builder = new AppTermItemBuilder(new DomainModelBinder(domainModel));
		// Starts the walk at the class's simple name, so paths begin with "AppMetadata", the same
		// prefix getLocaleItems groups by.
		builder.rebuilderResouces(this, null, res);
	}

	@Override
	public String getResBundleName() {
		return null;
	}

	/**
	 * Writes translated text back into the entity tree by matching each property's dotted path
	 * against keys in the supplied map.
	 */
	static class AppTermItemBuilder extends AppLangItemBuilder {
		
		private DcBinder binder;

		public AppTermItemBuilder(DcBinder binder) {
			super(binder);
			this.binder = binder;
		}

		@Override
		public void rebuildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType, Map<String, Object> localeItems) {
			if (currentEntityType == null) {
				return;
			}
			for (IDataEntityProperty p : currentEntityType.getProperties()) {
				// The path grows one property name per level, for example
				// "AppMetadata.AppElement.Name" for the element's name.
				String Id = parentId + '.' + p.getName();
				Object val = p.getValue(currentEntity);
				if (p instanceof ISimpleProperty) {
					// Only locale values that already hold at least one entry are updated; the
					// supplied translations are merged over the existing ones, so for existing
					// {zh_CN} and supplied {en_US} the result holds both.
					if (val instanceof ILocaleValue && ((ILocaleValue) val).size() > 0) {
						Map<String, String> value = (Map<String, String>) localeItems.get(Id);
						Map<String, String> oldLocale = (Map<String, String>) val;
						if (localeItems.get(Id) != null) {
							oldLocale.putAll(value);
							p.setValue(currentEntity, LocaleString.fromMap(oldLocale));
						}
					}
				} else if (p instanceof IComplexProperty) {
					// Complex properties recurse with the extended path as the new parent.
					rebuilderResouces(val, Id, null, localeItems);
					continue;
				} else {// collection type
					List<?> listValue = (List<?>) val;
					if (listValue == null) {
						continue;
					}
					// Only AppFunctionPackets and AppMenus give each item an id; items in any
					// other collection leave objId null and are skipped.
					String objId = null;

					for (Object objVal : listValue) {
						if ("AppFunctionPackets".equals(p.getName())) {
							AppFunctionPacketElement func = (AppFunctionPacketElement) objVal;
							objId = func.getId();
						} else if ("AppMenus".equals(p.getName())) {
							AppMenuElement menu = (AppMenuElement) objVal;
							objId = menu.getId();
						}
						if (StringUtils.isNotBlank(objId) && objVal != null)
							rebuilderResouces(objVal, parentId + "." + p.getName() + "." + objId, null, localeItems);
					}
				}
			}
		}

		@Override
		protected void rebuilderResouces(Object currentEntity, String parentId, Object baseEntity,
				Map<String, Object> localeItems) {
			if ((currentEntity == null)) {
				return;
			}
			// The binder gives the entity's type; shouldCompare decides whether the base-entity
			// variant of rebuildRes runs or the path-only one above.
			IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
			if (shouldCompare(currentEntityType, baseEntity)) {
				rebuildRes(currentEntity, parentId, baseEntity, currentEntityType, localeItems);
			} else {
				rebuildRes(currentEntity, parentId, currentEntityType, localeItems);
			}
		}

		@Override
		public void rebuilderResouces(Object currentEntity, Object baseEntity, Map<String, Object> localeItems) {
			// A null entity is ignored; otherwise the root path is the entity's class simple name.
			if (currentEntity != null)
				rebuilderResouces(currentEntity, currentEntity.getClass().getSimpleName(), baseEntity, localeItems);
		}
	}
}
