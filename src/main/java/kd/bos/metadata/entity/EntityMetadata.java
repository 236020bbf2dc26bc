/*
 * Holds the design-time model of an entity form as a flat list of EntityItem elements whose first
 * element is the MainEntity root. Converts that model into runtime metadata records, design rows,
 * permission data and entity reference rows. createIndex builds id and key lookup maps and hangs
 * each child element under its parent entity, and almost every public method calls it first, so
 * the item list must be non-empty before use. buildRuntimeMetadata runs a fixed sequence of
 * private build steps, each appending RuntimeEntityMeta records stamped with this metadata's id
 * and key. Setters that reach the root entity do nothing to it between beginInit and endInit, and
 * fillTermRes and prepareRebuild fill term-resource state that the runtime build later reads.
 */
package kd.bos.metadata.entity;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.ca.SignOperate;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.RuntimeMetaCollection;
import kd.bos.metadata.dao.AppRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.GroupField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.IRefBillField;
import kd.bos.metadata.entity.businessfield.ItemClass;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.operation.OperationsConfig;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.LightExt;
import kd.bos.metadata.form.genericext.GenericExtPlugin;
import kd.bos.metadata.lang.IResIdGenner;
import kd.bos.metadata.lang.MetaResIdGenner;
import kd.bos.metadata.lang.ResBundleLocalizable;
import kd.bos.metadata.lang.TermLangWriter;
import kd.bos.metadata.perm.PermissionItem;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.product.GalaxyExtPointProvider;
import kd.bos.script.annotations.KSMethod;
import kd.bos.service.ITimeService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体元数据
 *
 */
@SdkPublic
public class EntityMetadata extends AbstractMetadata implements ResBundleLocalizable {

    /**
     * Used only when the optional table-structure sync in buildDataEntityType fails, so that
     * failure is logged and not thrown.
     */
    private static Log log = LogFactory.getLog(EntityMetadata.class);

    /**
     * Exposed as a complex property so the light extension is stored with this metadata.
     * buildLightExtMeta emits a runtime record for it only when its form id is not blank.
     */
    @ComplexPropertyAttribute
    public LightExt getLightExt() {
        return lightExt;
    }

    public void setLightExt(LightExt lightExt) {
        this.lightExt = lightExt;
    }

    /**
     * Flat, ordered element list. Index 0 must be the MainEntity, because createIndex casts it.
     * Parent and child links come from parent ids, not from nesting in this list.
     */
    private List<EntityItem<?>> items  = new ArrayList<>();
    /**
     * Id to element map, built lazily by createIndex and null until then. If two elements share an
     * id, the later one in the list wins.
     */
    private Map<String, EntityItem<?>> mapItems;
    /**
     * Key to element map, built together with mapItems. If two elements share a key, the later one
     * wins, so getFieldByKey returns the last one.
     */
    private Map<String, EntityItem<?>> mapKeyItems;               // map key items
    /**
     * Filled only by buildFormOperations. While it is null, getOperation hands out a fresh empty
     * list.
     */
    private List<Operation> operations;

    /**
     * Cached copy of items.get(0), reassigned every time the index is rebuilt. Methods that use
     * this field directly instead of getRootEntity need the index to have been built already.
     */
    private MainEntity rootEntity;

    /**
     * Explicit name. When it is null, getName falls back to the name of the first element.
     */
    private LocaleString name;

    private String oldKey;

    /**
     * True between beginInit and endInit. While it is set, setId, setKey and setName leave the
     * index and the root entity alone, so property values can be loaded before the element list is
     * complete.
     */
    private boolean _isInitialize;

    /**
     * Lazily filled by getEntitys and not rebuilt afterwards, so entities added to items after the
     * first call are not included.
     */
    private List<Entity<?, ?>> entities;

    // 运行时使用的变量
    MainEntityType dt;

    /**
     * Cached route key. getDBRouteKey resolves it again only while it is blank.
     */
    private String dbRouteKey;
    /**
     * Written into the DesignEntityMeta row by setDesignMeta.
     */
    private boolean enabled = true;
    /**
     * Resource-id term values produced by fillTermRes. buildResIdTermRuntimeMeta serializes them
     * only when the map is non-empty.
     */
    private Map<String, LocaleString> runtimeResIdTerm = null;
    /**
     * LocaleString objects that carried term values when fillTermRes ran. They are flagged as
     * runtime resources before a rebuild.
     */
    private Map<String, LocaleString> existsTermValueObjs;

    private LightExt lightExt;

    /**
     * Transient, so it is not serialized. prepareRebuild sets it to skip repeated preparation, and
     * buildRuntimeMetadata clears it at the end so the next build prepares again.
     */
    private transient boolean preparedRebuildFlag;

    /**
     * @return 所属子系统 ID
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute(displayName = "sub system id")
    @DefaultValueAttribute("0")
    public Integer getSubSysId() {
        // Value is held by the superclass. The attribute makes 0 the serialized default.
        return subSysId;
    }

    /**
     * App numbers for which getBizappNumber reports "bos" instead of the app's own number. The
     * initial capacity is only a sizing hint for the eight entries.
     */
    private static Set<String> bampMoveAppList = new HashSet<>(7);
    static {
        bampMoveAppList.add("base");
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");

        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    /** 表单扩展元素 */
    private List<ExtElement> extElements = new ArrayList<>(10);

    /**
     * Serialized as a collection of ExtElement items under the display name "extension element".
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = ExtElement.class, displayName = "extension element")
    public List<ExtElement> getExtElements() {
        return extElements;
    }

    public void setExtElements(List<ExtElement> extElements) {
        this.extElements = extElements;
    }

    /**
     * Outside initialization this builds the index, which throws when there are no items. If the
     * root's id differs from the new id, it copies the id to the root and forces a rebuild,
     * because mapItems is still keyed by the old id. Example: root id "A", setId("B") gives a root
     * with id "B", and getItemById("B") then finds it.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        if (!_isInitialize) {
            createIndex();
            if (rootEntity != null && !id.equals(rootEntity.getId())) {
                rootEntity.setId(id);
                createIndex(true);
            }
        }
    }

    /**
     * The key lives on the root entity. This does not call createIndex, so it returns null until
     * something has built the index, even when items exist.
     */
    public String getKey() {
        if (rootEntity == null) {
            return null;
        }
        return rootEntity.getKey();
    }

    /**
     * The key is stored only on the root entity. During initialization the value is dropped
     * entirely, because nothing else holds it.
     */
    public void setKey(String key) {
        if (!_isInitialize) {
            createIndex();
            if (rootEntity != null) {
                rootEntity.setKey(key);
            }
        }
    }

    public String getOldKey() {
        return oldKey;
    }

    public void setOldKey(String oldKey) {
        this.oldKey = oldKey;
    }

    /**
     * When operations is null, the caller gets a new empty list, and anything added to that list
     * is not kept.
     */
    public List<Operation> getOperation() {
        if (operations == null) {
            return new ArrayList<>();
        }
        return operations;
    }

    /**
     * Falls back to the first element's name when no explicit name is set, and returns null when
     * there are also no elements.
     */
    @SimplePropertyAttribute(displayName = "name")
    public LocaleString getName() {
        if (name != null) {
            return name;
        }
        if (items.size() > 0) {
            return items.get(0).getName();
        }
        return null;
    }

    /**
     * The local name is always stored. It is pushed to the root entity only outside
     * initialization.
     */
    public void setName(LocaleString name) {
        this.name = name;
        if (!_isInitialize) {
            createIndex();
            if (rootEntity != null) {
                rootEntity.setName(name);
            }
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = EntityItem.class, displayName = "element")
    public List<EntityItem<?>> getItems() {
        return items;
    }

    /**
     * Builds the index first, so it throws on an empty item list instead of returning null.
     */
    public MainEntity getRootEntity() {
        createIndex();
        return rootEntity;
    }

    /**
     * Collects every Entity element in list order, the root first because it is at index 0. Later
     * calls return the cached list.
     */
    public List<Entity<?, ?>> getEntitys() {
        if (entities != null) {
            return entities;
        }
        entities = new ArrayList<>();
        createIndex();
        for (EntityItem<?> entityItem : items) {
            if (entityItem instanceof Entity<?, ?>) {
                entities.add((Entity<?, ?>)entityItem);
            }
        }
        return entities;
    }

    /**
     * Lazy variant: the maps are rebuilt only if they or the root are missing.
     */
    public void createIndex() {
        createIndex(false);
    }

    /**
     * Throws when there are no items. Otherwise it rebuilds the maps when they are missing or when
     * forced, and callers must force it after changing element ids or keys. Each Entity's child
     * list is cleared, then every IChildElement is re-added to the entity whose id equals its
     * parent id. Example: a field whose parent id names entry E ends up in E's item list.
     */
    public void createIndex(boolean forece) {
        if (items.size() == 0) {
            throw new RuntimeException(ResManager.loadKDString("表单上不存在任何元素", "EntityMetadata_0",
                    "bos-metadata", new Object[0]));
        }
        if (mapItems == null || rootEntity == null || forece) {       // whenever edit keys of elements, must rebuild index
            mapItems = new HashMap<>(16);
            mapKeyItems = new HashMap<>(16);
            rootEntity =
                (MainEntity)items.get(0);
            for (EntityItem<?> ap : items) {
                mapItems.put(ap.getId(), ap);
                mapKeyItems.put(ap.getKey(), ap);
                ap.setEntityMetadata(this);
                // Clearing the child lists stops repeated rebuilds from adding the same child
                // twice.
                if (ap instanceof Entity<?, ?>) {
                    ((Entity<?, ?>)ap).getItems().clear();
                }
            }
            // This second pass runs only after mapItems is complete, so a child that appears
            // before its parent in the list still finds the parent.
            for (EntityItem<?> item : items) {
                if (item instanceof IChildElement) {
                    Entity<?, ?> entity =
                        (Entity<?, ?>)mapItems.get(((IChildElement)item).getParentId());
                    // A parent id that matches no element, including a null one, attaches the
                    // child to the root entity.
                    if (entity == null) {
                        entity = rootEntity;
                    }
                    entity.getItems().add(item);
                }
            }
        }
    }

    /**
     * The designer tree starts at the root entity, whose child lists the index has just refreshed.
     */
    public Map<String, Object> buildDesgnerTree() {
        createIndex();
        return rootEntity.createTreeNode();
    }

    /**
     * Each step appends records to one RuntimeMetaCollection in the order shown, and consumers
     * receive them in that order. The resource-term step runs first, so LocaleStrings are flagged
     * as runtime resources before the entity type is built and serialized. runtimeVersion is
     * stamped on the entity type and passed on to the root's sub-metadata build.
     */
    public List<RuntimeEntityMeta> buildRuntimeMetadata(String runtimeVersion) {
        createIndex();
        List<RuntimeEntityMeta> metas = new RuntimeMetaCollection<>();
        buildResIdTermRuntimeMeta(metas);
        buildBusinessControl(metas);
        buildDataEntityType(metas, runtimeVersion);
        buildEntityOperations(metas);
        buildEntityNetCtrlOperation(metas);
        buildBaseDadaFieldFilter(metas);

        buildListSet(metas);
        buildCtListSet(metas);
        buildSubRuntimeMetadata(metas, runtimeVersion);
        buildBillParameter(metas);
        buildPermissionControlType(metas);
        buildEncryptedField(metas);

        buildGenericExtPlugin(metas);
        buildLightExtMeta(metas);
        // Clearing the flag makes the next prepareRebuild call do its work again.
        this.preparedRebuildFlag = false;
        return metas;
    }

    /**
     * Emits a LightExt record holding only {"formId": ...}, and only when the extension has a
     * non-blank form id.
     */
    private void buildLightExtMeta(List<RuntimeEntityMeta> metas) {
        LightExt lightExt = this.getLightExt();
        if (lightExt != null && StringUtils.isNotBlank(lightExt.getFormId())) {
            RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
            meta.setKey(this.getKey());
            meta.setType(RuntimeMetaType.LightExt.getValue());
            Map<String, Object> lightExtMap = new HashMap<>(1);
            lightExtMap.put("formId", lightExt.getFormId());
            meta.setData(SerializationUtils.toJsonString(lightExtMap));
            metas.add(meta);
        }

    }

    /**
     * Runs at most once per runtime build. It batch-queries the numbers of referenced base-data
     * entities, then flags stored term LocaleStrings as runtime resources, using the same
     * conditions as buildResIdTermRuntimeMeta.
     */
    public void prepareRebuild() {
        if (this.preparedRebuildFlag) {
            return;
        }
        this.prepareBaseDataNumberCache();
        if (this.existsTermValueObjs != null
                && this.runtimeResIdTerm != null && !this.runtimeResIdTerm.isEmpty()) {
            for (Map.Entry<String, LocaleString> it : this.existsTermValueObjs.entrySet()) {
                final LocaleString itValue = it.getValue();
                if (itValue != null) {
                    itValue.setRuntimeRes(true);
                }
            }
        }
        this.preparedRebuildFlag = true;
    }

    /**
     * Emits the ResourceTermLangValue record only when fillTermRes produced a non-empty term map.
     * It flags the LocaleStrings again, so it also works when prepareRebuild was not called.
     */
    private void buildResIdTermRuntimeMeta(List<RuntimeEntityMeta> metas) {
        if (this.existsTermValueObjs != null
                && this.runtimeResIdTerm != null && !this.runtimeResIdTerm.isEmpty()) {
            for (Map.Entry<String, LocaleString> it : this.existsTermValueObjs.entrySet()) {
                final LocaleString itValue = it.getValue();
                if (itValue != null) {
                    itValue.setRuntimeRes(true);
                }
            }
            RuntimeEntityMeta meta = this.createRuntimeEntityMeta();
            meta.setKey(this.getKey());
            meta.setType(RuntimeMetaType.ResourceTermLangValue.getValue());
            meta.setData(SerializationUtils.toJsonString(this.runtimeResIdTerm));
            metas.add(meta);
        }
    }

    // 预先批量查询引用的基础资料实体编码
    private void prepareBaseDataNumberCache() {
        // A set removes duplicates, so ten fields referring to the same base entity produce a
        // single id. The branches are checked in order, and only the first type that matches
        // applies to an item.
        Set<String> entityIds = new HashSet<>(10);
        for (EntityItem<?> it : this.items) {
            if (it instanceof AbstractBasedataField
                    && StringUtils.isNotBlank(((AbstractBasedataField)it).getBaseEntityId())) {
                entityIds.add(((AbstractBasedataField)it).getBaseEntityId());
            }
            else if (it instanceof ItemClassTypeField
                    && ((ItemClassTypeField)it).getItemTypes() != null) {
                for (ItemClass itemClass : ((ItemClassTypeField)it).getItemTypes()) {
                    if (StringUtils.isNotBlank(itemClass.getBaseEntityId())) {
                        entityIds.add(itemClass.getBaseEntityId());
                    }
                }
            }
            else if (it instanceof MulBasedataField
                    && StringUtils.isNotBlank(((MulBasedataField)it).getBaseEntityId())) {
                entityIds.add(((MulBasedataField)it).getBaseEntityId());
            }
        }
        // With no referenced base entities, no query is made at all.
        if (entityIds.isEmpty()) {
            return;
        }
        // Its own entity id is added too: the master id when one is set, otherwise this metadata's
        // id.
        if (StringUtils.isNotBlank(this.getMasterId())) {
            entityIds.add(this.getMasterId());
        }
        else {
            entityIds.add(this.getId());
        }
        // The reader uses the build context's upgrade strategy when there is one. The numbers the
        // call returns are not kept here.
        MetadataReader reader = new MetadataReader();
        MetaBuildContext context = this.getBuildContext();
        if (context != null) {
            reader.setUpgradeStrategy(context.getUpgradeStrategy());
        }
        reader.getEntityNumberByIdList(new ArrayList<>(entityIds));

    }

    /**
     * Emits the org relation configs as a PrincipalRelation record, only for bill roots with a
     * non-empty list.
     */
    private void buildPrincipalRelation(List<RuntimeEntityMeta> metas) {
        if (getRootEntity() instanceof BillEntity) {
            BillEntity billEntity = (BillEntity)getRootEntity();
            List<OrgRelationConfig> lstRelation = billEntity.getOrgRelationConfigList();
            if (lstRelation != null && lstRelation.size() > 0) {
                RuntimeEntityMeta meta = createRuntimeEntityMeta();
                meta.setKey(getKey());
                meta.setType(RuntimeMetaType.PrincipalRelation.getValue());
                meta.setData(SerializationUtils.toJsonString(lstRelation));
                metas.add(meta);
            }
        }
    }

    // 收集需加密的文本、电话字段
    private void buildEncryptedField(List<RuntimeEntityMeta> metas) {
        // Maps each encrypted text or telephone field key to itself. The record is always emitted,
        // so a form without encrypted fields still gets an empty JSON object.
        Map<String, Object> map = new HashMap<>();
        getItems().forEach(e -> {
            if (e instanceof TextField) {
                if (((TextField)e).isEncrypt()) {
                    map.put(e.getKey(), e.getKey());
                }
            } else if (e instanceof TelephoneField && ((TelephoneField)e).isEncrypt()) {
                map.put(e.getKey(), e.getKey());
            }
        });
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.EncryptedField.getValue());
        meta.setData(SerializationUtils.toJsonString(map));
        metas.add(meta);
    }

    /**
     * The record is emitted whenever the root's plugin list is not null, even when it is empty.
     * Null entries are skipped, and each plugin becomes a map of its element key, ext number,
     * class name, type, enabled flag and isv.
     */
    private void buildGenericExtPlugin(List<RuntimeEntityMeta> metas) {
        Map<String, Object> map = new HashMap<>(16);
        MainEntity rootEntity = getRootEntity();
        if (rootEntity != null && rootEntity.getGenericExtPlugins() != null) {
            List<Map<String, Object>> plugins = new ArrayList<>(10);
            List<GenericExtPlugin> genericExtPlugins = rootEntity.getGenericExtPlugins();
            for (GenericExtPlugin plugin : genericExtPlugins) {
                if (plugin == null) {
                    continue;
                }
                Map<String, Object> pluginMap = new HashMap<>(16);
                pluginMap.put("elementKey", plugin.getElementKey());
                pluginMap.put("extNumber", plugin.getExtNumber());
                pluginMap.put("className", plugin.getClassName());
                pluginMap.put("type", plugin.getType());
                pluginMap.put("enable", plugin.isEnabled());
                pluginMap.put("isv", plugin.getIsv());
                plugins.add(pluginMap);
            }
            map.put("plugins", plugins);
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.GenericExtPlugin.getValue());
            meta.setData(SerializationUtils.toJsonString(map));
            metas.add(meta);
        }
    }

    /**
     * Only for bill roots. The bill parameter is passed to setData as returned, without any JSON
     * conversion here.
     */
    private void buildBillParameter(List<RuntimeEntityMeta> metas) {
        if (getRootEntity() instanceof BillEntity) {
            BillEntity billEntity = (BillEntity)getRootEntity();
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.BillParameter.getValue());
            meta.setData(billEntity.getBillParameter());
            metas.add(meta);
        }
    }

    /**
     * Uses the rootEntity field directly, which buildRuntimeMetadata has already indexed.
     */
    private void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas, String runtimeVersion) {
        rootEntity.buildSubRuntimeMetadata(metas, runtimeVersion);
    }

    /**
     * Always emitted, holding the root's business control serialized as JSON.
     */
    private void buildBusinessControl(List<RuntimeEntityMeta> metas) {
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.BusinessControl.getValue());
        meta.setData(SerializationUtils.toJsonString(rootEntity.getBusinessControl()));
        metas.add(meta);
    }

    /**
     * Every record carries this metadata's id as its id and its key as its number. Callers then
     * set the record key and type.
     */
    public RuntimeEntityMeta createRuntimeEntityMeta() {
        RuntimeEntityMeta meta = new RuntimeEntityMeta();
        meta.setId(getId());
        meta.setNumber(getKey());
        return meta;
    }

    /**
     * 生成运行时实体元数据
     */
    private void buildDataEntityType(List<RuntimeEntityMeta> metas, String runtimeVersion) {
        // The local dt shadows the field, but the no-argument buildDataEntityType also stores the
        // same object in the field. The type is stamped with the runtime version and
        // BOSRuntime.getVersion() before EntityItemTypes serializes it.
        MainEntityType dt = buildDataEntityType();
        dt.setVersion(runtimeVersion);
        dt.setBOSVer(BOSRuntime.getVersion());
        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Entity.getValue());
        meta.setData(EntityItemTypes.toJsonString(dt));
        metas.add(meta);
        // 通过反射同步保存实体表结构信息
        if (Boolean.parseBoolean(System.getProperty("entitytable.sync.enable", "true"))) {
            // Sync is on unless the system property is set to something other than "true". The
            // notifier class is looked up reflectively, so if it is missing or its call fails, the
            // exception is logged at info level and ignored. The Entity record has already been
            // added by then.
            try {
                Class notifier =
                        Class.forName("kd.bos.newdevportal.table.EntityMetaChangeNotifier");
                Method method = notifier.getMethod("saveMetaTableInfo", EntityMetadata.class, MainEntityType.class);
                method.invoke(notifier, this, dt);
            } catch (Exception e) {
                // 不抛异常，不影响其它操作
                log.info("数据表信息同步失败（可忽略）:" + e.getMessage(), e);
            }
        }
    }

    /**
     * Needs the index to have been built, because it reads the rootEntity field. Lookup order: a
     * table name starting with "t_meta" in any case (for example "T_META_X") returns "sys.meta"
     * without caching it. Otherwise it uses the cached key, then the root's dbRoute, then the
     * ThreadCache entry "<rootId>.DBRouteKey", then a database lookup.
     */
    public String getDBRouteKey() {
        // t_meta 开头的表直接使用元数据库路由
        if (rootEntity.getTableName() != null &&
                StringUtils.startsWith(rootEntity.getTableName().toLowerCase(), "t_meta")) {
            return "sys.meta";
        }

        if (StringUtils.isBlank(dbRouteKey)) {
            dbRouteKey = rootEntity.getdbRoute();

            if (StringUtils.isBlank(dbRouteKey)) {
                dbRouteKey = (String)ThreadCache.get(rootEntity.getId() + ".DBRouteKey");
                if (StringUtils.isBlank(dbRouteKey)) {
                    // The database lookup yields an empty string when there is no row, so the key
                    // stays blank and the query runs again on the next call.
                    dbRouteKey = getDbRouteKeyFromDb(rootEntity.getId());
                }
            }

        }
        return dbRouteKey;
    }

    /**
     * Table names are mapped through the build context's upgrade strategy when there is one. The
     * query joins apps to the unit-form relation table and returns the route of the first app
     * linked to the form id.
     */
    private String getDbRouteKeyFromDb(String entityId) {
        String appTableName = "T_Meta_BizApp";
        String unitTableName = "T_Meta_BizUnitRelForm";
        if (this.getBuildContext() != null) {
            appTableName =
                    UpgradeHelper.getTableName("T_Meta_BizApp", this.getBuildContext().getUpgradeStrategy());
            unitTableName =
                    UpgradeHelper.getTableName("T_Meta_BizUnitRelForm", this.getBuildContext()
                            .getUpgradeStrategy());
        }
        String sql =
                String.format(
                        "select fdbroute from %s a inner join %s b on a.fid = b.fbizappid where b.fformid = ?",
                        appTableName, unitTableName);
        return DB.query(DBRoute.meta, sql, new Object[] {entityId}, new ResultSetHandler<String>() {

            @Override
            public String handle(ResultSet rs) throws Exception {
                // The empty-string default distinguishes "no linked app" from a real route value
                // without returning null.
                String id = "";
                if (rs.next()) {
                    id = rs.getString(1);
                }
                return id;
            }
        });
    }

    /**
     * 生成运行时实体元数据
     * @return 运行时主实体类型
     */
    public MainEntityType buildDataEntityType() {
        // Rebuilds the type from the root and keeps it in the dt field, which buildObjectTypeRefs
        // and buildSQLLoadIdByTime read later. It also stores the route key, sets the app id and
        // origin app number, and appends the reference-property types. Finally it lets an
        // EntityTypeBuilderExt extension point adjust the type when one is registered.
        createIndex();
        dt = rootEntity.buildDataEntityType();
        dbRouteKey = getDBRouteKey();
        dt.setAppId(getBizappNumber());
        dt.setBizAppNumber(getOriginAppNumber());

        dt.getRefPropTypes().addAll(getRefPropTypes());
        EntityTypeBuilderExt ext =
                GalaxyExtPointProvider.create().getExtPointImpl(
                        EntityTypeBuilderExt.class);
        if (ext != null) {
            ext.buildRuntimeEntity(this, dt);
        }
        return dt;
    }

    /**
     * Returns null without app info. "basedata" is returned as is before any other check. Apps in
     * the BOS cloud, or listed in bampMoveAppList, map to "bos", and every other app keeps its own
     * number. Example: app "base" returns "bos".
     */
    public String getBizappNumber() {
        AppInfo appInfo = getAppInfo();
        if (appInfo == null) {
            return null;
        }
        if ("basedata".equals(appInfo.getNumber())) {
            return appInfo.getNumber();
        }
        if ((!BOSRuntime.isBOSCloud(appInfo.getCloudId()))
                && !isBAMPMoveApp(appInfo.getNumber())) {
            return appInfo.getNumber();
        } else
            return "bos";
    }

    private boolean isBAMPMoveApp(String bizappId) {
        if (bampMoveAppList.contains(bizappId))
            return true;
        return false;
    }

    /**
     * Unlike getBizappNumber, this always returns the app's own number, or null when no app info
     * is found.
     */
    public String getOriginAppNumber() {
        AppInfo appInfo = getAppInfo();
        if (appInfo == null) {
            return null;
        }
        return appInfo.getNumber();
    }

    /**
     * Three-stage lookup. It first tries the rebuilder when the upgrade strategy is a
     * PreUpgradeStrategy, then MetadataDao, then the rebuilder again when the context is gray.
     * Nothing is cached, so each call repeats the lookups.
     */
    private AppInfo getAppInfo() {
        AppInfo appInfo = null;
        if (getBuildContext() != null
                && getBuildContext().getUpgradeStrategy() instanceof PreUpgradeStrategy) {

            AppRebuilder mr = new AppRebuilder(
                    getBuildContext().getRebuildAppGroup(), getBuildContext().getUpgradeStrategy());
            appInfo = mr.getMasterAppInfo(this.getBizappId());
        }
        if (appInfo == null) {
            appInfo = MetadataDao.getMasterAppInfo(this.getBizappId());
        }
        if (appInfo == null && this.getBuildContext() != null
                && this.getBuildContext().isGray()) {
            AppRebuilder mr =
                    new AppRebuilder(this.getBuildContext().getRebuildAppGroup(),
                            this.getBuildContext().getUpgradeStrategy());

            appInfo = mr.getMasterAppInfo(this.getBizappId());
        }
        return appInfo;
    }

    /**
     * Emits one Operate record per root operation, then one Operations record naming the default
     * key for each standard operation type. The defaults are the first operation of each type,
     * replaced by configured keys that pass checkLegalityOfOpSettings. Example: ops "save" and
     * "save2", both of type save, give the default "save". A configured save key of "save2"
     * replaces it and is also put in the custom map.
     */
    private void buildEntityOperations(List<RuntimeEntityMeta> metas) {
        // 基础操作
        Map<String, String> ops = new HashMap<>();
        OperationsConfig operationsConfig = getRootEntity().getOperationsConfig();
        Map<String, Operation> opMap = new HashMap<>(10);

        for (Operation op : rootEntity.getOperations()) {
            opMap.put(op.getKey(), op);
            // The first operation of a type wins. Later operations of the same type do not replace
            // it.
            if (!ops.containsKey(op.getOperationType())) {
                ops.put(op.getOperationType(), op.getKey());
            }
            Map<String, Object> oper = op.createEntityOperate(this);
            // The permission entry is added only when the referenced permission item exists on the
            // root entity.
            if (op.getPermissionItemId() != null) {
                PermissionItem item = this.getRootEntity().getPermissionItem(op.getPermissionItemId());
                if (item != null) {
                    oper.put("permission", item.getItemId());
                }
            }
            //判断操作是否需要签名
            if (getRootEntity() instanceof BillEntity) {
                // Only the first CertRule is consulted. The "sign" and "verifySign" flags are set
                // when this operation's key matches an op code in its sign or verify lists.
                MainEntity entity = getRootEntity();
                List<CertRule> certRule = ((BillEntity) entity).getSignField();
                if (certRule.size() > 0) {
                    List<SignOperate> signOperates = certRule.get(0).getSignoperate();
                    for (SignOperate operate : signOperates) {
                        if (StringUtils.equals(op.getKey(), operate.getOpCode())) {
                            oper.put("sign", true);
                            break;
                        }
                    }
                    List<SignOperate> verifyOperates = certRule.get(0).getVerifyoperate();
                    for (SignOperate operate : verifyOperates) {
                        if (StringUtils.equals(op.getKey(), operate.getOpCode())) {
                            oper.put("verifySign", true);
                            break;
                        }
                    }
                }
            }
            // The type comes from the generated operate map. A webapi class is added only when the
            // cached operation type defines a non-blank one.
            OperationType opTypeDefiner = OperationTypeCache.LoadSingle((String) oper.get("type"));
            if (opTypeDefiner != null && StringUtils.isNotBlank(opTypeDefiner.getWebApiClass())) {
                oper.put("webapi", opTypeDefiner.getWebApiClass());
            }
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            // The record key is taken from the generated map, not from op.getKey().
            meta.setKey((String)oper.get("key"));
            meta.setType(RuntimeMetaType.Operate.getValue());
            meta.setData(SerializationUtils.toJsonString(oper));
            metas.add(meta);
        }

        Operations operations = new Operations();
        operations.setSave(ops.get("save"));
        operations.setSubmit(ops.get("submit"));
        operations.setUnSubmit(ops.get("unsubmit"));
        operations.setAudit(ops.get("audit"));
        operations.setUnAudit(ops.get("unaudit"));
        operations.setStatusConvert(ops.get("statusconvert"));
        operations.setDelete(ops.get("delete"));

        // Each configured key replaces the default only if it names an existing operation of the
        // matching type. Otherwise the first-of-type default stays.
        if (operationsConfig != null) {
            Map<String, String> custom = new HashMap<>(5);
            String defSave = operationsConfig.getSave();
            String defSubmit = operationsConfig.getSubmit();
            String defUnSubmit = operationsConfig.getUnSubmit();
            String defAudit = operationsConfig.getAudit();
            String defUnAudit = operationsConfig.getUnAudit();
            String defDelete = operationsConfig.getDelete();
            String addNew = operationsConfig.getAddNew();

            if (checkLegalityOfOpSettings(opMap, defSave, "save")) {
                custom.put("save", defSave);
                operations.setSave(defSave);
            }

            if (checkLegalityOfOpSettings(opMap, defSubmit, "submit")) {
                custom.put("submit", defSubmit);
                operations.setSubmit(defSubmit);
            }

            if (checkLegalityOfOpSettings(opMap, defUnSubmit, "unsubmit")) {
                custom.put("unsubmit", defUnSubmit);
                operations.setUnSubmit(defUnSubmit);
            }

            if (checkLegalityOfOpSettings(opMap, defAudit, "audit")) {
                custom.put("audit", defAudit);
                operations.setAudit(defAudit);
            }

            if (checkLegalityOfOpSettings(opMap, defUnAudit, "unaudit")) {
                custom.put("unaudit", defUnAudit);
                operations.setUnAudit(defUnAudit);
            }

            if (checkLegalityOfOpSettings(opMap, defDelete, "delete")) {
                custom.put("delete", defDelete);
                operations.setDelete(defDelete);
            }

            // "new" has no setter on Operations, so it is recorded only in the custom map.
            if (checkLegalityOfOpSettings(opMap, addNew, "new")) {
                custom.put("new", addNew);
            }

            operations.setCustomDefOpKey(custom);
        }

        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey(getKey());
        meta.setType(RuntimeMetaType.Operations.getValue());
        meta.setData(SerializationUtils.toJsonString(operations));
        metas.add(meta);
    }

    /**
     * Legal only when the key names an existing operation whose type equals the slot type.
     * Example: the save slot set to an operation of type audit returns false.
     */
    private boolean checkLegalityOfOpSettings(Map<String, Operation> opMap, String key, String type) {
        if (key == null || type == null) {
            return false;
        }
        Operation op = opMap.get(key);
        if (op == null) {
            return false;
        }
        return StringUtils.equals(op.getOperationType(), type);
    }

    /**
     * One NetCtrlOperate record per network-control operation, keyed by the "key" entry of its
     * generated map.
     */
    private void buildEntityNetCtrlOperation(List<RuntimeEntityMeta> metas) {
        for (NetCtrlOperation op : rootEntity.getNetworkControl()) {
            Map<String, Object> oper = op.createEntityOperate(this);
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey((String)oper.get("key"));
            meta.setType(RuntimeMetaType.NetCtrlOperate.getValue());
            meta.setData(SerializationUtils.toJsonString(oper));
            metas.add(meta);
        }
    }

    /**
     * Fields left unset keep the defaults of a new PermissionControlType. publishApps is parsed
     * from a JSON array string only when not blank. The record key is always the fixed "CtrlType".
     */
    private void buildPermissionControlType(List<RuntimeEntityMeta> metas) {
        PermissionControlType permissionControlType = new PermissionControlType();
        if (rootEntity.getPermissionControl() != null) {
            permissionControlType.setControlFunction(rootEntity.getPermissionControl().isControlFunction());
            permissionControlType
            .setAnonymousUserControl(rootEntity.getPermissionControl().isAnonymousUserControl());
            permissionControlType.setForbidDataPerm(rootEntity.getPermissionControl().isForbidDataPerm());
            permissionControlType.setAllowFrontAccess(rootEntity.getPermissionControl().isAllowFrontAccess());
        }
        if (rootEntity.getPermissionDimension() != null) {
            permissionControlType.setDimension(rootEntity.getPermissionDimension().getDimension());
            permissionControlType.setDataDimension(rootEntity.getPermissionDimension().getDataDimension());
            permissionControlType
            .setDataDimensionField(rootEntity.getPermissionDimension().getDataDimensionField());
            permissionControlType
            .setDataAssistDimension(rootEntity.getPermissionDimension().getDataAssistDimension());
            permissionControlType.setDataAssistDimensionField(
                    rootEntity.getPermissionDimension().getDataAssistDimensionField());
            String publishApps = rootEntity.getPermissionDimension().getPublishApps();
            if (StringUtils.isNotBlank(publishApps)) {
                List<String> publishAppArr = SerializationUtils.fromJsonString(publishApps, List.class);
                permissionControlType.setPublishApps(publishAppArr);
            }
        }

        RuntimeEntityMeta meta = createRuntimeEntityMeta();
        meta.setKey("CtrlType");
        meta.setType(RuntimeMetaType.PermissionControlType.getValue());
        meta.setData(SerializationUtils.toJsonString(permissionControlType));
        metas.add(meta);
    }

    /**
     * Each base-data or referenced-bill field adds its own filter records. The IBasedataField case
     * is checked first.
     */
    private void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
        for (EntityItem<?> item : items) {
            if (item instanceof IBasedataField) {
                ((IBasedataField)item).buildBaseDadaFieldFilter(metas);
            }
            else if (item instanceof IRefBillField) {
                ((IRefBillField)item).buildBaseDadaFieldFilter(metas);
            }
        }
    }

    /**
     * 生成表单的操作
     * @return 表单操作列表
     */
    public List<Map<String, Object>> buildFormOperations() {
        // Every call appends the root's operations to the operations field again, so getOperation
        // grows with each call while the returned list is new each time.
        createIndex();
        if (operations == null) {
            operations = new ArrayList<>(10);
        }
        List<Map<String, Object>> ops = new ArrayList<>(10);
        for (Operation op : rootEntity.getOperations()) {
            ops.add(op.createFormOperate());
            operations.add(op);
        }
        return ops;
    }

    /**
     * For bill roots a LinkSet record is always emitted. When no link set is configured, an empty
     * LinkSetElement is serialized.
     */
    private void buildListSet(List<RuntimeEntityMeta> metas) {
        if (rootEntity instanceof BillEntity) {
            LinkSet linkSet = ((BillEntity)rootEntity).getLinkSet();
            LinkSetElement linkSetElement = null;
            if (linkSet == null) {
                linkSetElement = new LinkSetElement();
            } else {
                linkSetElement = ((BillEntity)rootEntity).getLinkSet().buildRuntimeListSet(this);
            }
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.LinkSet.getValue());
            meta.setData(SerializationUtils.toJsonString(linkSetElement));
            metas.add(meta);
        }
    }

    /**
     * Same as buildListSet, for the CtLinkSet: an empty CtLinkSetElement is serialized when none
     * is configured.
     */
    private void buildCtListSet(List<RuntimeEntityMeta> metas) {
        if (rootEntity instanceof BillEntity) {
            CtLinkSet ctLinkSet = ((BillEntity)rootEntity).getCtLinkSet();
            CtLinkSetElement ctLinkSetElement = null;
            if (ctLinkSet == null) {
                ctLinkSetElement = new CtLinkSetElement();
            } else {
                ctLinkSetElement = ((BillEntity)rootEntity).getCtLinkSet().buildRuntimeListSet(this);
            }
            RuntimeEntityMeta meta = createRuntimeEntityMeta();
            meta.setKey(getKey());
            meta.setType(RuntimeMetaType.CtLinkSet.getValue());
            meta.setData(SerializationUtils.toJsonString(ctLinkSetElement));
            metas.add(meta);
        }
    }

    /**
     * 表单权限
     * @return 权限元数据列表
     */
    public List<PermissionMeta> buildPermissionMetas() {
        // Permission metadata comes from the root entity after the index is refreshed.
        createIndex();
        return rootEntity.buildPermissionMetas();
    }

    /**
     * 发布应用
     * @return 发布应用元数据列表
     */
    public List<PublishAppMeta> buildPublishAppMetas() {
        // Publish-app metadata also comes from the root entity, after the index is built.
        createIndex();
        return rootEntity.buildPublishAppMetas();
    }

    /**
     * 实体关系表
     * @return 实体引用关系列表
     */
    public List<ObjectTypeRef> buildObjectTypeRefs() {
        // Builds the entity type first when dt is not yet set. One batch of global ids is taken
        // for the whole list, and every row gets the same load-by-time SQL, which may be null.
        if (dt == null) {
            buildDataEntityType();
        }
        List<ObjectTypeRef> list = buildObjectTypeRefs(dt);
        if (!list.isEmpty()) {
            long[] ids = DB.genGlobalLongIds(list.size());
            String sqlLoadIdByTime = buildSQLLoadIdByTime();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setId(ids[i]);
                list.get(i).setSqlLoadIdByTime(sqlLoadIdByTime);
            }
        }
        return list;
    }

    // 递归构建ObjectTypeRef
    private List<ObjectTypeRef> buildObjectTypeRefs(IDataEntityType entityType) {
        // Recurses into collection properties. The design-field map holds only the root entity's
        // direct children, so fields inside entries find no design field and get a blank ref
        // entity id.
        List<ObjectTypeRef> list = new ArrayList<>();

        Map<String, EntityItem<?>> designFields = new HashMap<>(16);
        for (EntityItem<?> item : getRootEntity().getItems()) {
            designFields.put(item.getKey(), item);
        }

        // A blank alias means the type has no table, so the table group of every property in it
        // stays blank.
        String tableName = StringUtils.isBlank(entityType.getAlias()) ? "" : entityType.getAlias();

        for (IDataEntityProperty property : entityType.getProperties()) {
            // An entry's rows come from its item type, searched recursively. The collection
            // property itself produces no reference.
            if (property instanceof ICollectionProperty) {
                list.addAll(buildObjectTypeRefs(((ICollectionProperty)property).getItemType()));
                continue;
            }

            // Properties without a column alias are skipped, since no stored column would hold the
            // reference.
            if (StringUtils.isBlank(property.getAlias())) {
                continue;
            }

            EntityItem<?> designField = designFields.get(property.getName());

            // Example: alias "t_x" and table group "a" give "t_x_a". A blank group gives "t_x",
            // and a blank table alias gives "".
            String tableGroup = "";
            if (StringUtils.isNotBlank(tableName)) {
                tableGroup =
                        String.format("%s%s", tableName, StringUtils.isBlank(property.getTableGroup()) ? ""
                                : "_" + property.getTableGroup());
            }

            // The type property is found through dt by name. Each value in its base entity id list
            // becomes one reference, and the entity id is looked up in the base-entities map,
            // defaulting to "" when missing or blank.
            if (property instanceof ItemClassProp) {
                ItemClassTypeProp typeProp =
                        (ItemClassTypeProp)dt.findProperty(((ItemClassProp)property).getTypePropName());
                if (typeProp != null) {
                    Map<String, String> baseEntities = typeProp.getBaseEntities();
                    for (String refEntityNumber : typeProp.getBaseEntityIds()) {
                        String refEntityId = baseEntities == null || StringUtils.isBlank(baseEntities.get(refEntityNumber)) ? ""
                                : baseEntities.get(refEntityNumber);
                        ObjectTypeRef ref =
                                buildObjectTypeRef(refEntityId, refEntityNumber, tableGroup, property.getAlias());
                        list.add(ref);
                    }
                }
            } else if (property instanceof FlexProp) {
                // The referenced form number comes from the flex type. The entity id is taken only
                // when the design field is a FlexField.
                FlexType ft =
                        FlexEntityMetaUtils.getFlexType(((FlexProp)property).getFlexTypeId());

                String refEntityId = "";
                if (designField instanceof FlexField) {
                    refEntityId = ((FlexField)designField).getRefBaseFieldId();
                }

                ObjectTypeRef ref =
                        buildObjectTypeRef(refEntityId, ft.getFormNumber(), tableGroup, property.getAlias());
                list.add(ref);
            } else if (property instanceof BasedataProp) {
                // Only base-data properties with a base entity that pass isRecordObjectTypeRef are
                // recorded. The entity id comes from the design field when it is a base-data
                // field.
                if (StringUtils.isNotBlank(((BasedataProp)property).getBaseEntityId())
                        && isRecordObjectTypeRef((BasedataProp)property)) {
                    String refEntityId = "";
                    if (designField instanceof BasedataField) {
                        refEntityId = ((BasedataField)designField).getBaseEntityId();
                    } else if (designField instanceof AbstractBasedataField) {
                        refEntityId = ((AbstractBasedataField)designField).getBaseEntityId();
                    }

                    ObjectTypeRef ref =
                            buildObjectTypeRef(refEntityId, ((BasedataProp)property).getBaseEntityId(),
                                    tableGroup, property.getAlias());
                    // Assistant properties also record their assistant type id on the reference.
                    if (property instanceof AssistantProp) {
                        ref.setAsstTypeId(((AssistantProp)property).getAsstTypeId());
                    }
                    list.add(ref);
                }
            }
        }
        return list;
    }

    /**
     * Reads dt.getName(), so dt must already be built. The source entity id is always this
     * metadata's id.
     */
    private ObjectTypeRef buildObjectTypeRef(String refEntityId, String refObjectType, String tableName,
                                             String fieldName) {
        ObjectTypeRef ref = new ObjectTypeRef();
        ref.setEntityId(getId());
        ref.setObjectTypeId(dt.getName());
        ref.setRefEntityId(refEntityId);
        ref.setRefObjectTypeId(refObjectType);
        ref.setTableName(tableName);
        ref.setFieldName(fieldName);
        return ref;
    }

    /**
     * Example: primary key alias "fid", first ModifyDateProp alias "fmodifytime", table "t_x" and
     * no group give "select fid from t_x where fmodifytime > ?". It returns null when any piece is
     * missing.
     */
    private String buildSQLLoadIdByTime() {
        if (dt == null) {
            return null;
        }

        IDataEntityProperty pkProp = dt.getPrimaryKey();
        if (pkProp == null || StringUtils.isBlank(pkProp.getAlias())) { // 无主键
            return null;
        }

        IDataEntityProperty modifyTimeProp = null;
        // Only the first ModifyDateProp among the top-level properties is used.
        for (IDataEntityProperty prop : dt.getProperties()) {
            if (prop instanceof ModifyDateProp) {
                modifyTimeProp = prop;
                break;
            }
        }

        if (modifyTimeProp == null || StringUtils.isBlank(modifyTimeProp.getAlias())) { // 无修改时间
            return null;
        }

        String tableName = dt.getAlias();
        String tableGroup = "";
        if (StringUtils.isNotBlank(tableName)) {
            tableGroup =
                    String.format("%s%s", tableName, StringUtils.isBlank(modifyTimeProp.getTableGroup()) ? ""
                            : "_" + modifyTimeProp.getTableGroup());
        }

        if (StringUtils.isBlank(tableGroup)) { // 无表
            return null;
        }

        return "select " + pkProp.getAlias() + " from " + tableGroup + " where " + modifyTimeProp.getAlias()
                + " > ?";
    }

    /**
     * Creator and modifier user properties, and user properties named "auditor" or "disabler", are
     * not recorded. Every other base-data property is recorded unless it ignores reference checks.
     */
    private boolean isRecordObjectTypeRef(BasedataProp property) {
        if (property.isIgnoreRefCheck()) { // 忽略被引用检查，即忽略被引用更新记录
            return false;
        }

        if (property instanceof UserProp) {
            if (property instanceof CreaterProp || property instanceof ModifierProp) {
                return false;
            }

            if (StringUtils.equals("auditor", property.getName())
                    || StringUtils.equals("disabler", property.getName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks up by element id. It returns null for an unknown id.
     */
    public EntityItem<?> getItemById(String id) {
        createIndex();
        return mapItems.get(id);
    }

    /**
     * Returns null when the id is unknown or belongs to an element that is not a Field.
     */
    public Field<?> getFieldById(String fieldId) {
        createIndex();
        Object o = mapItems.get(fieldId);
        if (o instanceof Field<?>) {
            return (Field<?>)o;
        }
        return null;
    }

    /**
     * Looks up by key. With duplicate keys it returns the last element in the list.
     */
    public Field<?> getFieldByKey(String fieldKey) {
        createIndex();
        Object o = mapKeyItems.get(fieldKey);
        if (o instanceof Field<?>) {
            return (Field<?>)o;
        }
        return null;
    }

    /**
     * Returns null unless the element with that id is an EntryEntity.
     */
    public EntryEntity getEntryById(String entryId) {
        createIndex();
        Object o = mapItems.get(entryId);
        if (o instanceof EntryEntity) {
            return (EntryEntity)o;
        }
        return null;
    }

    /**
     * Gathers, per referenced entity id, the set of referenced property names from the root and
     * from each field. Each entity id then becomes one RefPropType with the entity's number as its
     * id and the sorted names joined by commas. Example: {"number","name"} becomes "name,number".
     */
    private List<RefPropType> getRefPropTypes() {
        // key为引用实体ID，value为引用的属性
        Map<String, Set<String>> refObjectProps = new HashMap<>();
        rootEntity.addRefPropTypes(refObjectProps);

        Map<String, GroupField> groupRefs = new HashMap<>(); // key为entityId
        String masterEntityId = null;
        for (EntityItem<?> item : items) {
            if (item instanceof GroupField) {
                addRefBasedata(refObjectProps, groupRefs, item);
            } else if (item instanceof IBasedataField) {
                ((IBasedataField)item).addRefBasedata(refObjectProps);
            } else if (item instanceof IRefBillField) {
                ((IRefBillField)item).addRefBill(refObjectProps);
            }
            // When several MasterIdFields have master id type 2, the last one decides which
            // referenced entity is marked master.
            if (item instanceof MasterIdField) {
                MasterIdField<?> masteridFld = (MasterIdField<?>)item;
                if (masteridFld.getMasterIdType() == 2) {
                    masterEntityId = masteridFld.getBaseEntityId();
                }
            }
        }

        // Numbers missing from the batch lookup are read one id at a time with a MetadataReader
        // set up from the build context.
        Map<String, String> entityNumMap = getEntityNumberByIds(refObjectProps.keySet());
        List<RefPropType> types = new ArrayList<>(4);
        for (Map.Entry<String, Set<String>> refObj : refObjectProps.entrySet()) {
            RefPropType type = new RefPropType();
            List<String> props = new ArrayList<>(refObj.getValue().size());
            props.addAll(refObj.getValue());
            Collections.sort(props);
            String entityNumber = entityNumMap.get(refObj.getKey());

            if (StringUtils.isBlank(entityNumber)) {
                MetadataReader metadataReader = new MetadataReader();
                MetaBuildContext context = this.getBuildContext();
                if (context != null) {
                    metadataReader.setUpgradeStrategy(context.getUpgradeStrategy());
                    metadataReader.setAppGroup(context.getRebuildAppGroup());
                }
                entityNumber = metadataReader.getEntityNumberById(refObj.getKey());
            }

            type.setId(entityNumber);

            type.setProps(StringUtils.join(props.toArray(new String[0]), ","));

            if (StringUtils.equals(refObj.getKey(), masterEntityId)) {
                type.setMaster(true);
            }
            types.add(type);
        }

        return types;
    }

    /**
     * Returns an empty map for fewer than two ids, so a single id is always resolved by the per-id
     * read in getRefPropTypes. Otherwise one IN query maps Fid to FNumber.
     */
    private Map<String, String> getEntityNumberByIds(Set<String> entityIds) {
        if (entityIds == null || entityIds.size() < 2) {
            return new HashMap<>(0);
        }
        SqlBuilder sql = new SqlBuilder();
        String entityTableName = "T_META_ENTITYDESIGN";
        if (this.getBuildContext() != null) {
            entityTableName =
                    UpgradeHelper.getTableName("T_META_ENTITYDESIGN", this.getBuildContext()
                            .getUpgradeStrategy());
        }
        sql.append(String.format("select Fid, FNumber from %s where ", entityTableName));
        sql.appendIn("Fid", entityIds.toArray());
        ResultSetHandler<Map<String, String>> action = new ResultSetHandler<Map<String, String>>() {

            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> map = new HashMap<>(16);
                while (rs.next()) {
                    String id = rs.getString(1);
                    String number = rs.getString(2);
                    map.put(id, number);
                }
                return map;
            }
        };
        return DB.query(DBRoute.meta, sql, action);
    }

    /**
     * A group field is recorded in groupRefs only when its base entity is seen for the first time
     * and it has a group table name. The runtime reference properties are merged into the set on
     * every call.
     */
    private void addRefBasedata(Map<String, Set<String>> refObjectProps, Map<String, GroupField> groupRefs,
                                EntityItem<?> item) {
        BasedataField fld = (BasedataField)item;
        if (StringUtils.isNotBlank(fld.getBaseEntityId())) {
            Set<String> refProps = refObjectProps.get(fld.getBaseEntityId());
            if (refProps == null) {
                refProps = new HashSet<>();
                refObjectProps.put(fld.getBaseEntityId(), refProps);
                if ((item instanceof GroupField)
                        && StringUtils.isNotBlank(((GroupField)item).getGroupTableName())) {
                    groupRefs.put(fld.getBaseEntityId(), (GroupField)item);
                }
            }
            refProps.addAll(fld.getRuntimeRefProps());
        }
    }

    /**
     * Marks the start of bulk loading. Id, key and name setters stop touching the index and root
     * until endInit.
     */
    @Override
    public void beginInit() {
        _isInitialize = true;
    }

    /**
     * Plugin metadata ids are filled before the flag is cleared, while the element list is
     * complete.
     */
    @Override
    public void endInit() {
        setPluginMetadataId();
        _isInitialize = false;

    }

    /**
     *  为未设置metadataId的操作插件设置当前元数据ID
     */

    private void setPluginMetadataId() {
        // Does nothing for an empty list or a non-MainEntity first element. Only plugins whose
        // metadata id is null get this metadata's id, so plugins that already carry an id keep it.
        if (getItems().isEmpty()) {
            return;
        }
        if (!(getItems().get(0) instanceof MainEntity)) {
            return;
        }

        List<Operation> ops = ((MainEntity)getItems().get(0)).getOperations();
        for (Operation op : ops) {
            for (Plugin plugin : op.getPlugins()) {
                if (plugin.getMetadataId() == null) {
                    plugin.setMetadataId(getId());
                }
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return _isInitialize;
    }

    /**
     * Applies the id map to every element and root operation. The index is not rebuilt here, so
     * mapItems stays keyed by the old ids until createIndex(true) runs. The rootEntity field must
     * already be indexed.
     */
    public void resetItemId(Map<String, String> idMap) {
        for (EntityItem<?> ap : items) {
            ap.resetItemId(idMap);
        }
        for (Operation op : rootEntity.getOperations()) {
            op.resetItemId(idMap);
        }
    }

    /**
     * The designer row type is taken from the ORM description of DesignEntityMeta.
     */
    @Override
    public IDataEntityType getDesingerMetaType() {
        return OrmUtils.getDataEntityType(DesignEntityMeta.class);
    }

    /**
     * The localized designer row type is taken from DesignEntityMetaL.
     */
    @Override
    public IDataEntityType getDesingerMetaLType() {
        return OrmUtils.getDataEntityType(DesignEntityMetaL.class);
    }

    /**
     * The row's number is this metadata's key. The template flag comes from the root, and the
     * modify date is set to the current system time on every call.
     */
    @Override
    protected void setDesignMeta(DesignMeta designMeta) {
        super.setDesignMeta(designMeta);
        designMeta.setNumber(getKey());
        designMeta.setTemplate(rootEntity.isTemplate());
        ((DesignEntityMeta)designMeta).setEnabled(this.enabled);
        ITimeService timeService = new TimeService();
        ((DesignEntityMeta)designMeta).setModifyDate(timeService.getCurrentSystemTime());
    }

    /**
     * With a MainEntity first, the raw locale value of its name is preferred, falling back to
     * getItem when blank. Otherwise the name comes from getName, which can be null when there are
     * no items.
     */
    @Override
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        super.setDesignMetaL(localeId, designMetaL);
        designMetaL.setNumber(getKey());
        if (this.items != null && !this.items.isEmpty() && this.items.get(0) instanceof MainEntity) {
            String name = this.items.get(0).getName().getRawValue(localeId);
            if (StringUtils.isBlank(name)) {
                name = this.items.get(0).getName().getItem(localeId);
            }
            designMetaL.setName(name);
        } else {
            designMetaL.setName(this.getName().getItem(localeId));
        }
    }

    /**
     * setKey drops the number during initialization, and the rootEntity field must already be set.
     */
    @Override
    public void convertFromDesignMeta(DesignMeta designMeta) {
        super.convertFromDesignMeta(designMeta);
        setKey(designMeta.getNumber());
        rootEntity.setTemplate(designMeta.isTemplate());
    }

    /**
     * True as soon as any element is a field, entry entity, query entity or report query entity.
     */
    public boolean hasField() {
        for (EntityItem<?> item : items) {
            if (item instanceof Field) {
                return true;
            }
            if (item instanceof EntryEntity) {
                return true;
            }
            if (item instanceof QueryEntity) {
                return true;
            }
            if (item instanceof ReportQueryEntity) {
                return true;
            }
        }
        return false;
    }

    /**
     * The no-argument override does nothing. Term resources are filled through the overload that
     * takes a map.
     */
    @Override
    protected void fillTermRes() {

    }


    /**
     * Each entry of the input becomes its own single-entry map before being handed to the writer.
     * The term values are filled for every rebuild language with a non-blank number, and the
     * writer's results replace runtimeResIdTerm and existsTermValueObjs.
     */
    @Override
    public void fillTermRes(Map<String, Map<String, Object>> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        MetadataSerializer serializer = new MetadataSerializer(getModelType());
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(map.size());
        for (Map.Entry<String, Map<String, Object>> item : map.entrySet()) {
            Map<String, Map<String, Object>> data = new HashMap<>(1);
            data.put(item.getKey(), item.getValue());
            list.add(data);
        }
        TermLangWriter writer = new TermLangWriter(serializer.getBinder(), this, list);
        IInteService inteService = ServiceFactory.getService(IInteService.class);

        List<EnabledLang> languages = inteService.getRebuildMetaLang();
        List<String> supportLanguages = new ArrayList<>(languages.size());

        if (null != languages && !languages.isEmpty()) {
            for (EnabledLang lang : languages) {
                if (StringUtils.isNotBlank(lang.getNumber())) {
                    supportLanguages.add(lang.getNumber());
                }
            }
        }
        // Fills term values for the collected languages and passes true to the writer.
        writer.fillTermValue(supportLanguages, true);
        this.runtimeResIdTerm = writer.getResTermValues();
        this.existsTermValueObjs = writer.getWithTermLocaleObjs();
    }

    /**
     * 资源包名称
     */
    @Override
    public String getResBundleName() {
        // The bundle name is the number of the master app, or null when no app info is found.
        AppInfo appInfo = this.getMasterAppInfo();
        if (appInfo == null) {
            return null;
        }
        return appInfo.getNumber();
    }

    /**
     * 声明元数据支持国际化资源
     * @return true
     */
    @Override
    public boolean isLocalizable() {
        // Always true, so this metadata always takes part in localization.
        return true;
    }

    /**
     * 资源ID生成器
     * @return 资源ID生成器
     */
    @Override
    public IResIdGenner getResIdGenner() {
        // A new MetaResIdGenner is returned on every call.
        return new MetaResIdGenner();
    }

    /**
     * 取所属主应用信息
     * @return 主应用信息
     */
    private AppInfo getMasterAppInfo() {
        // Goes through ThreadCache under a key built from the bizapp id. The supplier repeats
        // getAppInfo's three-stage lookup: rebuilder for PreUpgradeStrategy, then MetadataDao,
        // then rebuilder in gray mode.
        return ThreadCache.get("FormMetadata.getAppMasterNumber." + this.getBizappId(), () -> {
            AppInfo appInfo = null;
            if (appInfo == null && this.getBuildContext() != null
                    && this.getBuildContext().getUpgradeStrategy() instanceof PreUpgradeStrategy) {
                AppRebuilder mr = new AppRebuilder(
                        this.getBuildContext().getRebuildAppGroup(), this.getBuildContext().getUpgradeStrategy());
                appInfo = mr.getMasterAppInfo(EntityMetadata.this.getBizappId());
            }
            if (appInfo == null) {
                appInfo = MetadataDao.getMasterAppInfo(EntityMetadata.this.getBizappId());
            }
            if (appInfo == null && this.getBuildContext() != null && this.getBuildContext().isGray()) {
                AppRebuilder mr =
                        new AppRebuilder(this.getBuildContext().getRebuildAppGroup(), this.getBuildContext()
                                .getUpgradeStrategy());
                appInfo = mr.getMasterAppInfo(EntityMetadata.this.getBizappId());

            }
            return appInfo;
        });

    }
}
