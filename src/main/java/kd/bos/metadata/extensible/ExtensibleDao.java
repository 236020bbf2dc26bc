/*
 * Decides how strictly extension metadata (dev type "2") is locked against changing a property of
 * its base form or entity, and reads the values that property has in the parent metadata. Each
 * lock lookup runs a fixed chain of early exits, then searches the metadata's own
 * ExtElement/Item/Prop overrides, and finally falls back to getCommonExtLockType. That method
 * matches pipe-joined keys against a JSON rule table loaded from the classpath. The rule table,
 * lookup results and light-property maps share one account-scoped local memory cache. Base
 * property ids are memoized per page in IPageCache as JSON strings.
 */
package kd.bos.metadata.extensible;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.param.CustomParam;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.CoreLicenseService;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SystemPropertyUtils;

/**
 * Holds only static methods and no instance state; all caching lives in the local memory cache
 * from getLocalCache and in the caller's page cache.
 */
public class ExtensibleDao {

    private static final Log LOG = LogFactory.getLog(ExtensibleDao.class);

    /**
     * Cache key for the whole parsed rule map. Per-lookup keys always contain pipe separators, so
     * they cannot equal this key.
     */
    private static final String EXTLOCKTYPELIST = "extlocktypelist";

    /**
     * Returns the account-scoped local memory cache named extconfig. The lambda creates it with a
     * timeout of 60 * 60 = 3600 and at most 10000 items when ThreadCache holds nothing under this
     * class name.
     */
    private static LocalMemoryCache getLocalCache() {

        return ThreadCache.get(ExtensibleDao.class.getName(), () -> {

                CacheConfigInfo info = new CacheConfigInfo();
                info.setTimeout(60 * 60);
                info.setMaxItemSize(10000);

                return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(
                        CacheKeyUtil.getAcctId(), "extconfig", info);
            },
            true);
    }

    /**
     * Resolves the lock on one property of one element. Every early exit returns defaults, meaning
     * no lock: the tenant switch bos.enable.extcontrol is off (it defaults to true), metadata is
     * null, the model is neither BillFormModel nor BaseFormModel, devType is not "2", the ISV is
     * kdxk, or the ISV matches the form read from masterId. Otherwise the first non-default Prop
     * override wins. Failing that, and only with global limits enabled, the rule table decides.
     */
    public static ExtLockTypeEnum getExtLockType(AbstractMetadata metadata, String type, String modelType, String element,
                                                 String property) {
        boolean enableExtControl = SystemPropertyUtils.getBooleanExt(RequestContext.get()
                .getTenantId(), "bos.enable.extcontrol", Boolean.TRUE);
        if (!enableExtControl) { //扩展控制开关，默认打开
            return ExtLockTypeEnum.defaults;
        }

        if (metadata == null) {
            return ExtLockTypeEnum.defaults;
        }

        //只管单据/基础资料单据二开重设定的扩展属性，不影响其他业务模型，不影响非二开开发元数据的锁定逻辑
        if (!"BillFormModel".equals(modelType) && !"BaseFormModel".equals(modelType)) {
            return ExtLockTypeEnum.defaults;
        }

        // The comparison is case-insensitive, and a null devType also falls through to defaults.
        if (!"2".equalsIgnoreCase(metadata.getDevType())) {
            return ExtLockTypeEnum.defaults;
        }

        if ("kdxk".equals(metadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        // 与原表单ISV相同时不锁定
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(metadata.getMasterId(), MetaCategory.Form);
        if (formMetadata != null && metadata.getIsv().equals(formMetadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        // Anything that is not a FormMetadata is cast to EntityMetadata, so callers must pass one
        // of those two types.
        List<ExtElement> extElements = (metadata instanceof FormMetadata) ? ((FormMetadata) metadata).getExtElements() : ((EntityMetadata) metadata).getExtElements();
        if (extElements != null) {
            // Types, element ids and property ids are all matched case-insensitively. A matching
            // Prop whose lock is defaults only breaks out of the props loop, so later items and
            // ExtElements are still searched and can still supply a real lock.
            for (ExtElement extElement : extElements) {
                if (extElement.getType().equalsIgnoreCase(type)) {
                    List<Item> items = extElement.getItems();
                    for (Item item : items) {
                        if (item.getId().equalsIgnoreCase(element)) {
                            List<Prop> props = item.getProps();
                            for (Prop prop : props) {
                                if (prop.getId().equalsIgnoreCase(property)) {
                                    if (prop.getLockType() == ExtLockTypeEnum.defaults) {
                                        break;
                                    }
                                    return prop.getLockType();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Without global extension limits on this metadata, only explicit overrides count and the
        // rule table is never consulted.
        if (!metadata.isEnableGlobalExtLimits()) {
            return ExtLockTypeEnum.defaults;
        }
        ExtLockTypeEnum commonExtLockType;

        // Rule types are not looked up under their own names: FormRule uses the Field rule for
        // ClientRules and BizRule uses the Field rule for Rules, both with an empty element. When
        // a property is named and the table says speciallock, the result is tightened to lock, so
        // speciallock survives only for a lookup without a property.
        switch (type) {
            case "FormRule":
                commonExtLockType = getCommonExtLockType("Field", modelType, "", "ClientRules");
                if (StringUtils.isNotBlank(property) && commonExtLockType == ExtLockTypeEnum.speciallock) {
                    commonExtLockType = ExtLockTypeEnum.lock;
                }
                break;
            case "BizRule":
                commonExtLockType = getCommonExtLockType("Field", modelType, "", "Rules");
                if (StringUtils.isNotBlank(property) && commonExtLockType == ExtLockTypeEnum.speciallock) {
                    commonExtLockType = ExtLockTypeEnum.lock;
                }
                break;
            default:
                // All other types use the table with their own type, element and property.
                commonExtLockType = getCommonExtLockType(type, modelType, element, property);

                break;
        }
        return commonExtLockType;
    }

    /**
     * Runs the same gate chain and override search as getExtLockType, but matches items on opId.
     * The table fallback uses opType as the element, so a rule written for an operation type
     * applies to every operation of that type. No FormRule/BizRule remapping happens here.
     */
    public static ExtLockTypeEnum getOperationExtLockType(AbstractMetadata metadata, String type, String modelType, String opId, String opType, String property) {
        boolean enableExtControl = SystemPropertyUtils.getBooleanExt(RequestContext.get()
                .getTenantId(), "bos.enable.extcontrol", Boolean.TRUE);
        if (!enableExtControl) { //扩展控制开关，默认打开
            return ExtLockTypeEnum.defaults;
        }

        if (metadata == null) {
            return ExtLockTypeEnum.defaults;
        }

        //只管单据/基础资料单据二开重设定的扩展属性，不影响其他业务模型，不影响非二开开发元数据的锁定逻辑
        if (!"BillFormModel".equals(modelType) && !"BaseFormModel".equals(modelType)) {
            return ExtLockTypeEnum.defaults;
        }

        if (!"2".equalsIgnoreCase(metadata.getDevType())) {
            return ExtLockTypeEnum.defaults;
        }

        if ("kdxk".equals(metadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        // 与原表单ISV相同时不锁定
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(metadata.getMasterId(), MetaCategory.Form);
        if (formMetadata != null && metadata.getIsv().equals(formMetadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        List<ExtElement> extElements = (metadata instanceof FormMetadata) ? ((FormMetadata) metadata).getExtElements() : ((EntityMetadata) metadata).getExtElements();
        if (extElements != null) {
            for (ExtElement extElement : extElements) {
                if (extElement.getType().equalsIgnoreCase(type)) {
                    List<Item> items = extElement.getItems();
                    for (Item item : items) {
                        if (item.getId().equalsIgnoreCase(opId)) {
                            List<Prop> props = item.getProps();
                            for (Prop prop : props) {
                                if (prop.getId().equalsIgnoreCase(property)) {
                                    if (prop.getLockType() == ExtLockTypeEnum.defaults) {
                                        break;
                                    }
                                    return prop.getLockType();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!metadata.isEnableGlobalExtLimits()) {
            return ExtLockTypeEnum.defaults;
        }
        return getCommonExtLockType(type, modelType, opType, property);
    }

    /**
     * Variant for callers that already know the original bill's ISV. It compares against
     * oriBillIvs instead of reading the master form, which saves a metadata read. A null
     * oriBillIvs never equals, so the check then does not exit.
     */
    public static ExtLockTypeEnum getExtLockType(AbstractMetadata metadata, String type, String modelType, String element,
                                                 String property, String oriBillIvs) {

        boolean enableExtControl = SystemPropertyUtils.getBooleanExt(RequestContext.get()
                .getTenantId(), "bos.enable.extcontrol", Boolean.TRUE);
        if (!enableExtControl) { //扩展控制开关，默认打开
            return ExtLockTypeEnum.defaults;
        }
        if (metadata == null) {
            return ExtLockTypeEnum.defaults;
        }

        //只管单据/基础资料单据二开重设定的扩展属性，不影响其他业务模型，不影响非二开开发元数据的锁定逻辑
        if (!"BillFormModel".equals(modelType) && !"BaseFormModel".equals(modelType)) {
            return ExtLockTypeEnum.defaults;
        }

        if (!"2".equalsIgnoreCase(metadata.getDevType())) {
            return ExtLockTypeEnum.defaults;
        }

        if ("kdxk".equals(metadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        if (metadata.getIsv().equals(oriBillIvs)) {
            return ExtLockTypeEnum.defaults;
        }

        List<ExtElement> extElements = (metadata instanceof FormMetadata) ? ((FormMetadata) metadata).getExtElements() : ((EntityMetadata) metadata).getExtElements();
        if (extElements != null) {
            for (ExtElement extElement : extElements) {
                if (extElement.getType().equalsIgnoreCase(type)) {
                    List<Item> items = extElement.getItems();
                    for (Item item : items) {
                        if (item.getId().equalsIgnoreCase(element)) {
                            List<Prop> props = item.getProps();
                            for (Prop prop : props) {
                                if (prop.getId().equalsIgnoreCase(property)) {
                                    if (prop.getLockType() == ExtLockTypeEnum.defaults) {
                                        break;
                                    }
                                    return prop.getLockType();
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!metadata.isEnableGlobalExtLimits()) {
            return ExtLockTypeEnum.defaults;
        }

        ExtLockTypeEnum commonExtLockType;

        switch (type) {
            case "FormRule":
                commonExtLockType = getCommonExtLockType("Field", modelType, "", "ClientRules");
                if (StringUtils.isNotBlank(property) && commonExtLockType == ExtLockTypeEnum.speciallock) {
                    commonExtLockType = ExtLockTypeEnum.lock;
                }
                break;
            case "BizRule":
                commonExtLockType = getCommonExtLockType("Field", modelType, "", "Rules");
                if (StringUtils.isNotBlank(property) && commonExtLockType == ExtLockTypeEnum.speciallock) {
                    commonExtLockType = ExtLockTypeEnum.lock;
                }
                break;
            default:
                commonExtLockType = getCommonExtLockType(type, modelType, element, property);

                break;
        }
        return commonExtLockType;
    }

    /**
     * Looks up settings that are not tied to one element. Every Item of a matching ExtElement is
     * scanned by property id alone. There is no table fallback, so without a non-default override
     * the answer is always defaults, even when global limits are enabled.
     */
    public static ExtLockTypeEnum getExtOtherConfigLockType(AbstractMetadata metadata, String type, String modelType,
                                                            String property) {
        boolean enableExtControl = SystemPropertyUtils.getBooleanExt(RequestContext.get()
                .getTenantId(), "bos.enable.extcontrol", Boolean.TRUE);
        if (!enableExtControl) { //扩展控制开关，默认打开
            return ExtLockTypeEnum.defaults;
        }

        if (metadata == null) {
            return ExtLockTypeEnum.defaults;
        }

        //只管单据/基础资料单据二开重设定的扩展属性，不影响其他业务模型，不影响非二开开发元数据的锁定逻辑
        if (!"BillFormModel".equals(modelType) && !"BaseFormModel".equals(modelType)) {
            return ExtLockTypeEnum.defaults;
        }

        if (!"2".equalsIgnoreCase(metadata.getDevType())) {
            return ExtLockTypeEnum.defaults;
        }

        if ("kdxk".equals(metadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        // 与原表单ISV相同时不锁定
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(metadata.getMasterId(), MetaCategory.Form);
        if (formMetadata != null && metadata.getIsv().equals(formMetadata.getIsv())) {
            return ExtLockTypeEnum.defaults;
        }

        // Same cast rule as above: non-form metadata must be an EntityMetadata.
        List<ExtElement> extElements = (metadata instanceof FormMetadata) ? ((FormMetadata) metadata).getExtElements() : ((EntityMetadata) metadata).getExtElements();
        if (extElements != null) {
            for (ExtElement extElement : extElements) {
                if (extElement.getType().equalsIgnoreCase(type)) {
                    List<Item> items = extElement.getItems();
                    for (Item item : items) {
                        List<Prop> props = item.getProps();
                        for (Prop prop : props) {
                            if (prop.getId().equalsIgnoreCase(property)) {
                                if (prop.getLockType() == ExtLockTypeEnum.defaults) {
                                    break;
                                }
                                return prop.getLockType();
                            }
                        }
                    }
                }
            }
        }
        return ExtLockTypeEnum.defaults;
    }

    /**
     * Reads the entity metadata by id and delegates; if no metadata comes back, the null check in
     * the delegate returns defaults.
     */
    public static ExtLockTypeEnum getExtLockType(String entityId, String type, String modelType, String element,
                                                 String property) {
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
        return getExtLockType(entityMetadata, type, modelType, element, property);
    }

    /**
     * 获取关联操作ID
     */
    public static Set<String> getBaseOperationPropIds(IPageCache pageCache, String entityId, String opId, String propertyName) {
        // The page cache key operation_<opId>_<propertyName> memoizes the result as JSON, so each
        // operation property is computed once per page. An empty result serializes as [], which is
        // not blank, so it is cached too.
        String s = pageCache.get("operation_" + opId + "_" + propertyName);

        if (StringUtils.isNotBlank(s)) {
            return (Set<String>) SerializationUtils.fromJsonString(s, Set.class);
        }

        // The design entity row is read directly for its devType and parentId. Only dev type "2"
        // has a base to consult; any other type gets a fresh empty set that is not cached.
        DesignEntityMeta designEntityMeta = (DesignEntityMeta) BusinessDataReader.read(entityId, OrmUtils.getDataEntityType(DesignEntityMeta.class),
                false);
        if (!"2".equals(designEntityMeta.getDevType())) {
            return new HashSet<>(1);
        }
        // Reads the parent by parentId as an entity design type, so the cast to EntityMetadata
        // below relies on the parent being an entity.
        AbstractMetadata metadata = getBaseMetadata(designEntityMeta.getParentId(), OrmUtils.getDataEntityType(DesignEntityMeta.class));

        // The first item of the parent entity is taken as its main entity, and its operations list
        // is searched for opId.
        MainEntity mainEntity = (MainEntity) ((EntityMetadata) metadata).getItems().get(0);
        List<?> items = mainEntity.getOperations();
        Set<String> idSet = getKeySet(items, opId, propertyName);
        pageCache.put("operation_" + opId + "_" + propertyName, SerializationUtils.toJsonString(idSet));
        return idSet;
    }

    /**
     * Chooses the ORM type from the category: Form reads DesignFormMeta, and any other category
     * reads DesignEntityMeta.
     */
    public static AbstractMetadata getBaseMetadata(String parentId, MetaCategory metaCategory) {
        return getBaseMetadata(parentId, metaCategory == MetaCategory.Form ? OrmUtils.getDataEntityType(DesignFormMeta.class)
                : OrmUtils.getDataEntityType(DesignEntityMeta.class));
    }

    /**
     * 获取父元数据
     */
    protected static AbstractMetadata getBaseMetadata(String parentId, IDataEntityType dataEntityType) {
        return new MetadataReader().readMeta(parentId, dataEntityType, false, true);
    }

    /**
     * 获取基类元数据的属性值
     */
    public static Set<String> getBasePropIds(IPageCache pageCache, MetaCategory metaCategory, String entityId, String elementId, String propertyName) {
        // Defaults to checking the lock and to no complex-value function, so a property value that
        // is neither a String nor a List throws in getKeySet.
        return getBasePropIds(pageCache, metaCategory, entityId, elementId, propertyName, true, null);
    }

    /**
     * 获取基类元数据的属性值
     *
     * @param pageCache      页面缓存
     * @param metaCategory   元数据种类，表单或单据
     * @param entityId       表单或者实体度量Id
     * @param elementId      字段or操作 id
     * @param propertyName   属性名
     * @param checkLock      是否校验字段锁定
     * @param getComplexFunc 获取复杂属性值的自定义函数
     */
    public static Set<String> getBasePropIds(IPageCache pageCache, MetaCategory metaCategory, String entityId, String elementId, String propertyName,
                                             boolean checkLock, Function<Object, Set<String>> getComplexFunc) {
        // Uses one category both to read the extension and to read the property from its parent.
        return getBasePropIds(pageCache, metaCategory, metaCategory, entityId, elementId, propertyName, checkLock, getComplexFunc);
    }

    /**
     * 获取基类元数据的属性值
     *
     * @param pageCache                 页面缓存
     * @param extendControlMetaCategory 读取元数据的元数据种类，表单或单据
     * @param propMetaCategory          读取属性的元数据种类，表单或单据
     * @param entityId                  表单或者实体度量Id
     * @param elementId                 字段or操作 id
     * @param propertyName              属性名
     * @param checkLock                 是否校验字段锁定
     * @param getComplexFunc            获取复杂属性值的自定义函数
     */
    public static Set<String> getBasePropIds(IPageCache pageCache, MetaCategory extendControlMetaCategory, MetaCategory propMetaCategory, String entityId, String elementId, String propertyName,
                                             boolean checkLock, Function<Object, Set<String>> getComplexFunc) {
        // The cache key base_<elementId>_<propertyName> includes neither entityId nor category, so
        // calls on one page that differ only in those share one cached result.
        String s = pageCache.get("base_" + elementId + "_" + propertyName);

        if (StringUtils.isNotBlank(s)) {
            return (Set<String>) SerializationUtils.fromJsonString(s, Set.class);
        }

        // A missing extension, or one whose dev type is not "2", returns an empty set that is not
        // cached.
        AbstractMetadata entityMetadata = MetadataDao.readMeta(entityId, extendControlMetaCategory);
        if (entityMetadata == null) {
            return Collections.emptySet();
        }

        if (!"2".equals(entityMetadata.getDevType())) {
            return Collections.emptySet();
        }

        // The lock is always evaluated as a Field lock with the extension's own model type, for
        // whatever element is passed.
        ExtLockTypeEnum extLockType = getExtLockType(entityMetadata, "Field", entityMetadata.getModelType(), elementId, propertyName);

        // With checkLock set, a default or unlocked property has no base values to enforce, so an
        // empty set is cached and returned. With checkLock false, the base values are read
        // regardless of the lock.
        if (checkLock && (extLockType == ExtLockTypeEnum.defaults || extLockType == ExtLockTypeEnum.unlock)) {
            pageCache.put("base_" + elementId + "_" + propertyName, SerializationUtils.toJsonString(Collections.emptySet()));
            return Collections.emptySet();
        }

        // The parent is read by parentId under the property category, which may differ from the
        // one used for the extension. For example, an Entity extension can be checked while the
        // property values come from the parent Form.
        AbstractMetadata metadata = new MetadataReader().readMeta(entityMetadata.getParentId(),
                propMetaCategory == MetaCategory.Form ? OrmUtils.getDataEntityType(DesignFormMeta.class)
                        : OrmUtils.getDataEntityType(DesignEntityMeta.class),
                false, true);
        if (metadata == null) {
            return Collections.emptySet();
        }

        List<?> items = propMetaCategory == MetaCategory.Form ? ((FormMetadata) metadata).getItems() : ((EntityMetadata) metadata).getItems();

        Set<String> idSet = getKeySet(items, elementId, propertyName, getComplexFunc);

        // For a bill form whose element yields nothing in the main layout, the list, mobile and
        // mobile list layouts are tried in that order, stopping at the first non-empty set. An
        // element whose property is genuinely empty therefore also triggers these fallbacks.
        if (propMetaCategory == MetaCategory.Form && ((FormMetadata) metadata).getRootAp() instanceof BillFormAp) {
            if (idSet.isEmpty()) {
                FormMetadata listMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getListMeta();
                if (listMeta != null) {
                    idSet = getKeySet(listMeta.getItems(), elementId, propertyName, getComplexFunc);
                }
            }

            if (idSet.isEmpty()) {
                FormMetadata mobileMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getMobMeta();
                if (mobileMeta != null) {
                    idSet = getKeySet(mobileMeta.getItems(), elementId, propertyName, getComplexFunc);
                }
            }

            if (idSet.isEmpty()) {
                FormMetadata mobileListMeta = ((BillFormAp) ((FormMetadata) metadata).getRootAp()).getMobListMeta();
                if (mobileListMeta != null) {
                    idSet = getKeySet(mobileListMeta.getItems(), elementId, propertyName, getComplexFunc);
                }
            }
        }

        // Empty results are cached as well, as [], so later calls on the same page skip the
        // metadata reads.
        pageCache.put("base_" + elementId + "_" + propertyName, SerializationUtils.toJsonString(idSet));
        return idSet;
    }

    private static Set<String> getKeySet(List<?> items, String elementId, String propertyName) {
        return getKeySet(items, elementId, propertyName, null);
    }

    /**
     * Finds the first AbstractElement whose id equals elementId (case-sensitive) and converts its
     * propertyName value into strings via the ORM type of the element's class. A String becomes a
     * one-element set, and a List becomes the primary-key values of its entries. Any other
     * non-null value goes to getComplexFunc, or throws IllegalArgumentException carrying the
     * property name. An unknown property or a missing element gives an empty immutable set.
     */
    private static Set<String> getKeySet(List<?> items, String elementId, String propertyName, Function<Object, Set<String>> getComplexFunc) {
        for (Object item : items) {
            if (item instanceof AbstractElement && elementId.equals(((AbstractElement) item).getId())) {
                IDataEntityType dataEntityType = OrmUtils.getDataEntityType(item.getClass());
                IDataEntityProperty property = dataEntityType.getProperties().get(propertyName);

                if (property != null) {

                    Object listValue = property.getValue(item);

                    if (listValue instanceof String) {
                        return new HashSet<>(Collections.singletonList((String) listValue));
                    }

                    if (listValue != null && !(listValue instanceof List)) {
                        // 非列表的复杂属性值交给自定义函数处理
                        if (getComplexFunc != null) {
                            return getComplexFunc.apply(listValue);
                        }
                        throw new IllegalArgumentException(propertyName);
                    }

                    // A null value reaches this point as a null list and yields an empty mutable
                    // set.
                    List<?> list = (List<?>) listValue;
                    Set<String> set = new HashSet<>(16);

                    if (list != null && !list.isEmpty()) {
                        // The class of the first entry decides how the whole list is read, so
                        // entries are expected to share one type.
                        Class<?> aClass = list.get(0).getClass();
                        String aClssName = aClass.getSimpleName();

                        // DropdownItem and LongPressItem lists, matched by simple class name, go
                        // to the custom function when one is given. Without a function, they are
                        // read by primary key like any other list.
                        if (("DropdownItem".equals(aClssName) || "LongPressItem".equals(aClssName)) && getComplexFunc != null) {
                            return getComplexFunc.apply(listValue);
                        }

                        IDataEntityType propertyType = OrmUtils.getDataEntityType(aClass);
                        ISimpleProperty primaryKey = propertyType.getPrimaryKey();

                        // For example, entries with keys 1001, 1002 and 1002 yield {"1001",
                        // "1002"}, because duplicates collapse in the set.
                        for (Object t : list) {
                            Object value = primaryKey.getValue(t);
                            set.add(value.toString());
                        }
                    }

                    return set;
                }

                // The element was found but has no such property, so the search stops here with an
                // empty set instead of checking later items.
                return Collections.emptySet();
            }
        }
        return Collections.emptySet();
    }

    /**
     * Tries progressively wider rule keys. For type Field, modelType BillFormModel, element name
     * and property p, it tries Field|BillFormModel|name|p, then Field|BillFormModel||p, then
     * Field||name|p, then Field|||p. Only table rows whose skipped fields are empty strings can
     * match the wider keys, because a missing JSON field would join into the key as the text null.
     */
    public static ExtLockTypeEnum getCommonExtLockType(String type, String modelType, String element, String property) {
        String key = type + "|" + modelType + "|" + element + "|" + property;
        // A cached answer under the full key returns before the rule table is touched.
        if (getLocalCache().contains(key)) {
            return (ExtLockTypeEnum) getLocalCache().get(key);
        }

        Map<String, ExtPropertyConfig> map;

        // The parsed table is loaded once into the same cache and reused until the cache evicts
        // it.
        if (getLocalCache().contains(EXTLOCKTYPELIST)) {
            map = (Map<String, ExtPropertyConfig>) getLocalCache().get(EXTLOCKTYPELIST);
        } else {
            map = loadExtPropertyConfigList();
            getLocalCache().put(EXTLOCKTYPELIST, map);
        }

        ExtPropertyConfig result = null;
        if (map.containsKey(key)) {
            result = map.get(key);
        } else {
            key = type + "|" + modelType + "||" + property;
            result = map.get(key);
            if (result == null) {
                key = type + "||" + element + "|" + property;
                result = map.get(key);
            }
            if (result == null) {
                key = type + "|||" + property;
                result = map.get(key);
            }
        }
        // The outcome, which is defaults when no pattern matched, is stored under whichever key
        // was tried last.
        getLocalCache().put(key, result == null ? ExtLockTypeEnum.defaults : result.getExtLockType());
        return result == null ? ExtLockTypeEnum.defaults : result.getExtLockType();
    }

    /**
     * True when the license service reports model type 2 or 4; this selects the XK rule files.
     */
    private static boolean isXK() {
        int modelType = CoreLicenseService.getModelType();
        return 2 == modelType || 4 == modelType;
    }

    /**
     * Reads the custom parameter read_bos_extend_control through the parameter reader service.
     * Only the exact string "true" enables it; a null map or a missing entry means false.
     */
    @SuppressWarnings("unchecked")
    private static boolean isDirectReadExtendControl() {
        String key = "read_bos_extend_control";
        CustomParam customParam = new CustomParam();
        Set<String> set = new HashSet<>(1);
        set.add(key);
        customParam.setSearchKeySet(set);

        IParameterReaderService systemParamService = ServiceFactory
                .getService(IParameterReaderService.class);
        Map<String, String> parameterMap = systemParamService.loadCustomParameterFromCache(customParam);
        return parameterMap != null && Boolean.TRUE.toString().equals(parameterMap.get(key));
    }

    /**
     * Picks the rule file: the XK variant when isXK, the plain variant otherwise. With direct
     * reading on, only /ExtendControl is used. Otherwise /BizExtendControl is preferred, with
     * /ExtendControl as fallback, and the chosen path is logged. If neither file exists, the
     * result is an empty immutable map, so every table lookup returns defaults.
     */
    private static Map<String, ExtPropertyConfig> loadExtPropertyConfigList() {
        InputStream stream;
        // 星空版走XK的扩展控制表
        if (isXK()) {
            if (isDirectReadExtendControl()) {
                stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/XKExtPropertyConfig.json");
            } else {
                stream = ExtensibleDao.class
                        .getResourceAsStream("/BizExtendControl/XKExtPropertyConfig.json");

                if (stream == null) {
                    stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/XKExtPropertyConfig.json");
                    LOG.info("XK extended control file : /ExtendControl/XKExtPropertyConfig.json");
                } else {
                    LOG.info("XK extended control file : /BizExtendControl/XKExtPropertyConfig.json");
                }
            }
        } else {
            if (isDirectReadExtendControl()) {
                stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/ExtPropertyConfig.json");
            } else {
                stream = ExtensibleDao.class
                        .getResourceAsStream("/BizExtendControl/ExtPropertyConfig.json");

                if (stream == null) {
                    stream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/ExtPropertyConfig.json");
                    LOG.info("XH extended control file : /ExtendControl/ExtPropertyConfig.json");
                } else {
                    LOG.info("XH extended control file : /BizExtendControl/ExtPropertyConfig.json");
                }
            }
        }
        if (stream == null) {
            return Collections.emptyMap();
        }

        Map<String, ExtPropertyConfig> extPropertyConfigHashMap = new HashMap<>(16);

        try {
            // Expects a top-level object with a data array. Each entry's type, modeltype, element
            // and propertyname form the key. Its locktype must name an ExtLockTypeEnum constant
            // exactly, or valueOf throws IllegalArgumentException. A later entry with the same key
            // replaces an earlier one.
            JSONObject data = JSON.parseObject(getContent(stream));
            JSONArray list = data.getJSONArray("data");
            for (int i = 0; i < list.size(); i++) {
                JSONObject json = list.getJSONObject(i);
                ExtPropertyConfig config = new ExtPropertyConfig();
                config.setType(json.getString("type"));
                config.setModelType(json.getString("modeltype"));
                config.setElement(json.getString("element"));
                config.setPropertyName(json.getString("propertyname"));
                config.setExtLockType(Enum.valueOf(ExtLockTypeEnum.class, json.getString("locktype")));
                extPropertyConfigHashMap.put(
                        config.getType() + "|" + config.getModelType() + "|" + config.getElement() + "|"
                                + config.getPropertyName(), config);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return extPropertyConfigHashMap;
    }

    /**
     * Reads the stream fully in 1024-byte chunks and decodes the bytes as UTF-8. The stream is
     * closed before the method returns, and read failures surface as RuntimeException.
     */
    private static String getContent(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }

                bos.flush();
                in.close();

                byte[] data = bos.toByteArray();
                return new String(data, 0, data.length, StandardCharsets.UTF_8);
            } finally {
                if (bos != null) {
                    bos.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Returns a map from each field to the set of property names listed for typeName in the light
     * config. It is built once per type name and then served from the local cache under
     * light_properties_<typeName>.
     */
    public static Map<String, Set<String>> getLightProperties(String typeName) {
        String localKey = "light_properties_" + typeName;
        Map<String, Set<String>> propertiesMap;
        if (getLocalCache().contains(localKey)) {
            propertiesMap = (Map<String, Set<String>>) getLocalCache().get(localKey);
        } else {
            propertiesMap = loadLightProperties(typeName);
            getLocalCache().put(localKey, propertiesMap);
        }
        return propertiesMap;
    }


    /**
     * A missing file, or a file without a typeName array, gives an empty map, which the caller
     * still caches.
     */
    private static Map<String, Set<String>> loadLightProperties(String typeName) {
        Map<String, Set<String>> properMap = new HashMap<>(16);
        InputStream lightStream = ExtensibleDao.class.getResourceAsStream("/ExtendControl/LightExtPropertyConfig.json");
        if (lightStream == null) {
            return properMap;
        }

        try {
            JSONObject data = JSON.parseObject(getContent(lightStream));
            JSONArray jsonArray = data.getJSONArray(typeName);
            if (jsonArray == null) {
                return properMap;
            }

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                // Splits includeProperties on commas into a set, so "a,b,a" becomes {a, b}.
                String incs = json.getString("includeProperties");
                String[] split = StringUtils.split(incs, ",");

                Set<String> propertySet = new HashSet<>(Arrays.asList(split));

                // A later entry for the same field replaces the earlier one instead of merging
                // with it.
                properMap.put(json.getString("field"), propertySet);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return properMap;
    }
}
