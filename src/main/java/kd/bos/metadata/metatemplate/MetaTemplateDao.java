/*
 * Supports the metadata fragment template features: it converts fragment metadata between stored
 * XML and the designer's JSON, reads the template property config, counts and looks up fragment
 * templates, stores per-user favourites and checks permission. Callers get one shared instance
 * through getInstance. Its only own state is an immutable formatter, and the property config lives
 * in an account-scoped local memory cache. handlerV2FragmentData turns form and entity XML into
 * one JSON object, and buildV2FormMetaXml and buildV2EntityMetaXml turn item lists back into diff
 * XML, each using a MetadataSerializer built for the given modelType. Favourites are user config
 * records keyed by the template id with a fixed prefix.
 */
package kd.bos.metadata.metatemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;

public class MetaTemplateDao {
    private static final Log log = LogFactory.getLog(MetaTemplateDao.class);
    private static final String META_TEMPLATE_PROP_CONFIG_key = "metaTemplatePropConfig";
    private static final String META_FRAG_TPL_KEY_PREFIX = "metafragtpl_";
    /**
     * Set once in the constructor and used to stamp favourites; DateTimeFormatter is immutable, so
     * the shared instance can use it from any thread.
     */
    private DateTimeFormatter format = null;

    private MetaTemplateDao(){
        format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches this
     * class, and class initialisation locking guards that creation.
     */
    private static final class InsHolder{
        private static final MetaTemplateDao ins = new MetaTemplateDao();
    }
    public static MetaTemplateDao getInstance(){
        return InsHolder.ins;
    }

    /**
     * Reports one new combination event, and records nothing for a null or empty context or a
     * blank modelType. Any modelType starting with Mob, such as MobileBill, counts as mobile;
     * every other value counts as PC.
     */
    public void recordMetaFragNewCount (Map<String, Object> metaFragContext) {
        if (metaFragContext == null || metaFragContext.isEmpty()) {
            return;
        }
        String modelType = (String) metaFragContext.get("modelType");
        if (StringUtils.isBlank(modelType)) {
            return;
        }
        if (modelType.startsWith("Mob")){
            MetaTemplateRecordUtils.recordMobNewCombCount();
        } else {
            MetaTemplateRecordUtils.recordPCNewCombCount();
        }
    }

    public DateTimeFormatter getFormat(){
        return format;
    }

    /**
     * 获取模板属性配置json字符串
     */
    public String getMetaTemplatePropConfig(){
        // A hit returns the cached string as is. A miss reads the bundled resource and caches the
        // result, including the empty string given when the resource is absent, so a missing file
        // is not read again while the entry lives.
        Object configCache = getLocalCache().get(META_TEMPLATE_PROP_CONFIG_key);
        if (configCache != null){
            return (String)configCache;
        }
        String data = loadMetaTemplatePropConfig();
        getLocalCache().put(META_TEMPLATE_PROP_CONFIG_key, data);
        return data;
    }



    /**
     * Only maps null to an empty string; any other text passes through unchanged.
     */
    public String handlerV1FragmentData(String fragmentData){
        if (fragmentData == null){
            return "";
        }
        return fragmentData;
    }

    /**
     * 处理v2片段数据，返回json：{formmeta:[...], ui:{...}, entitymeta:[...]}
     */
    public String handlerV2FragmentData(String xmlFormFragmentData, String xmlEntityFragmentData, String modelType){
        // Keys are added only for sections that succeed, so blank or failing XML leaves formmeta,
        // ui or entitymeta out, and two blank inputs give an empty JSON object.
        Map<String, Object> fragmentData = new HashMap<>(2);
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        if (StringUtils.isNotBlank(xmlFormFragmentData)){
            try {
                FormMetadata formMetadata = (FormMetadata) serializer.deserializeFromXml(xmlFormFragmentData, null, false);
                FormAp rootAp = formMetadata.getRootAp();
                // When there is no root ap, fillTopFlexParentId creates one and puts it first in
                // the items, so the removal of index 0 below drops that generated root.
                if (rootAp == null){
                    //补根ap id
                    fillTopFlexParentId(formMetadata);
                }
                Map<String, Object> metaMap = serializer.serializeToMap(formMetadata);
                Object itemsObj = metaMap.get("Items");
                if (itemsObj instanceof List) {
                    List<Object> items = (List<Object>)itemsObj;
                    //移除根ap
                    if (!items.isEmpty()) {
                        // Index 0 of Items is treated as the root ap, so only the fragment's own
                        // controls are kept under formmeta; an empty list leaves formmeta unset.
                        items.remove(0);
                        fragmentData.put("formmeta", items);
                    }
                    //取设计器ui控件
                    Map<String, Object> uiControl = formMetadata.builderDesgnerControls();
                    Object uiItemsObj = uiControl.get("Items");
                    if (uiItemsObj instanceof List){
                        List<Object> uiItems = (List<Object>)uiItemsObj;
                        if (!uiItems.isEmpty()){
                            fragmentData.put("ui", uiItems.get(0));
                        }
                    }
                }
            } catch (Exception e) {
                log.error("handler formmeta fragment error,modelType:{}", modelType, e);
            }
        }
        if (StringUtils.isNotBlank(xmlEntityFragmentData)) {
            try {
                EntityMetadata entityMetadata = (EntityMetadata) serializer.deserializeFromXml(xmlEntityFragmentData, null, false);
                Map<String, Object> metaMap = serializer.serializeToMap(entityMetadata);
                if (metaMap.containsKey("Items")){
                    fragmentData.put("entitymeta", metaMap.get("Items"));
                }
            } catch (Exception e) {
                log.error("handler entitymeta fragment error,modelType:{}", modelType, e);
            }
        }
        return SerializationUtils.toJsonString(fragmentData);
    }

    /**
     * Wraps the items in a map typed FormMetadata so the serializer can rebuild the object, then
     * writes it as diff XML. Null or empty items, or any deserialize or build failure (which is
     * logged), give an empty string.
     */
    public String buildV2FormMetaXml(List<Map<String, Object>> formMetaItems, String modelType){
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        if (formMetaItems != null && formMetaItems.size() > 0){
            Map<String, Object> formMeta = new HashMap<>();
            formMeta.put("Items", formMetaItems);
            formMeta.put("_Type_", "FormMetadata");
            try {
                FormMetadata formMetadata = (FormMetadata) serializer.deserializeFromMap(formMeta, null);
                return serializer.buildDiffXml(formMetadata, null, false);
            } catch (Exception e) {
                log.error("build formmeta xml error, modelType:{}", modelType, e);
                return "";
            }
        }
        return "";
    }

    /**
     * Works like buildV2FormMetaXml for entity items, with the map typed EntityMetadata; null,
     * empty or failing input again yields an empty string.
     */
    public String buildV2EntityMetaXml(List<Map<String, Object>> entityMetaItems, String modelType){
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        if (entityMetaItems != null && entityMetaItems.size() > 0){
            Map<String, Object> entityMeta = new HashMap<>();
            entityMeta.put("Items", entityMetaItems);
            entityMeta.put("_Type_", "EntityMetadata");
            try {
                EntityMetadata entityMetadata = (EntityMetadata) serializer.deserializeFromMap(entityMeta, null);
                return serializer.buildDiffXml(entityMetadata, null, false);
            } catch (Exception e) {
                log.error("build entitymeta xml error, modelType:{}", modelType, e);
                return "";
            }
        }
        return "";
    }

    /**
     * 获取片段中辅助属性的字面值
     */
    public DynamicObjectCollection getMetaFragAssistant(String assistantFieldKey){
        // The property is looked up on bos_metafragtplnew and cast to AssistantProp, so a key
        // naming another property type throws ClassCastException. Null comes back when the key is
        // unknown or the property has no base entity. Otherwise rows of that base entity are read
        // as id and name, oldest createtime first, narrowed by the property's group filter when
        // one is set.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("bos_metafragtplnew");
        AssistantProp assistantProp = (AssistantProp) entityType.getProperty(assistantFieldKey);
        if (assistantProp != null){
            String baseEntityId = assistantProp.getBaseEntityId();
            if (StringUtils.isBlank(baseEntityId)){
                return null;
            }
            QFilter groupQFilter = assistantProp.getGroupQFilter();
            List<QFilter> filters = new ArrayList<>(8);
            if (groupQFilter != null){
                filters.add(groupQFilter);
            }
            return ORM.create().query(baseEntityId, "id,name", filters.toArray(new QFilter[]{}), "createtime asc");
        }
        return null;
    }

    /**
     * 获取当前企业下视角下的片段数量
     */
    public int getEnterPriceMetaFragCount(String modelType){
        // Returns 0 when the current ISV has the standard rule or modelType is blank. Otherwise it
        // counts bos_metafragtpl rows owned by this ISV on the same terminal side: modelType
        // MobileBill counts rows like Mob%, and any other value counts rows not like Mob%.
        String currentIsv = ISVService.getISVInfo().getId();
        if (!ISVService.hasStandardRule(currentIsv) && !StringUtils.isBlank(modelType)) {
            List<QFilter> qFilters = new ArrayList<>(4);
            boolean isMob = modelType.startsWith("Mob");
            QFilter terminalFilter = null;
            if (isMob) {
                terminalFilter = new QFilter("modelType", "like", "Mob%");
            } else {
                terminalFilter = new QFilter("modelType", "not like", "Mob%");
            }
            qFilters.add(terminalFilter);
            qFilters.add(new QFilter("isv", "=", currentIsv));
            return ORM.create().count("bos_metafragtpl",
                    "bos_metafragtpl",
                            qFilters.toArray(new QFilter[]{}));
        }
        return 0;
    }

    /**
     * A blank number returns an empty string without running a query, and so does a number with no
     * matching row; when several rows share the number, only the first FID returned is used.
     */
    public String getIdByNumber(String number){
        if (StringUtils.isBlank(number)) {
            return "";
        }
        String sql = "SELECT FID FROM T_BAS_METAFRAGTPL WHERE FNUMBER = ?";
        SqlParameter[] parameters = new SqlParameter[]{new SqlParameter(":FID", Types.VARCHAR, number)};
        return DB.query(DBRoute.basedata,
                        sql,
                        parameters,
                        rs -> {
                            if (rs.next()){
                                return rs.getString("FID");
                            }
                            return "";
                        });

    }

    /**
     * 收藏片段
     * @param metaTplId 片段id
     */
    public boolean collectMetaFrag(String metaTplId){
        // A template that is already collected returns true without rewriting the stored record,
        // so repeated calls keep the first date. A new record stores setting JSON shaped like
        // {"v":"1.0","data":{"date":"yyyy-MM-dd HH:mm:ss"}}, and the writer's result is returned;
        // the StringBuilder passed in is not read afterwards.
        String userConfigKey = getUserConfigKey(metaTplId);
        long currUserId = RequestContext.get().getCurrUserId();
        UserConfig userConfig = new UserConfigQuery().getUserConfig(userConfigKey, currUserId);
        if (userConfig != null && userConfig.getId() != null){
            return true;
        }
        userConfig = new UserConfig();
        userConfig.setKey(userConfigKey);
        userConfig.setUserId(RequestContext.get().getCurrUserId());
        Map<String, Object> settingMap = new HashMap<>(4);
        settingMap.put("v", "1.0");
        Map<String, Object> data = new HashMap<>(2);
        data.put("date", format.format(LocalDateTime.now()));
        settingMap.put("data", data);
        userConfig.setSetting(SerializationUtils.toJsonString(settingMap));
        return new UserConfigWriter().saveUserConfig(userConfig, new StringBuilder());
    }

    /**
     * 取消收藏片段
     */
    public boolean unCollectMetaFrag(String metaTplId){
        // Returns true when the user has no record for this template, so removing a favourite that
        // was never collected counts as success; otherwise the result of the delete is returned.
        String userConfigKey = getUserConfigKey(metaTplId);
        long currUserId = RequestContext.get().getCurrUserId();
        UserConfig userConfig = new UserConfigQuery().getUserConfig(userConfigKey, currUserId);
        if (userConfig != null && userConfig.getId() != null){
            return new UserConfigWriter().deleteUserConfig(userConfigKey, currUserId);
        }
        return true;
    }

    /**
     * 是否拥有片段模板的权限
     */
    public boolean hasMetaFragTplPermission(String permItemId) {
        // Checks the current user against the bos_metafragtpl entity for the given permission
        // item; a null result counts as denied.
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        CheckPermissionReq req = new CheckPermissionReq();
        req.setUserId(RequestContext.get().getCurrUserId());
        req.setEntityNum("bos_metafragtpl");
        req.setPermItemId(permItemId);
        PermResult permResult = permissionService.checkPermission(req);
        return permResult != null && permResult.isOk();
    }



    /**
     * v2.0 需要附加控件最外层的空flex根控件
     */
    private void fillTopFlexParentId (FormMetadata formMetadata) {
        // Always creates a root FormAp with a fresh short id and sets it on the metadata, even
        // when there are no items to attach. Only the first item with a blank parent id is
        // reparented onto it, and the root is then inserted at index 0 so it comes before the
        // controls.
        List<ControlAp<?>> items = formMetadata.getItems();
        FormAp rootAp = new FormAp();
        formMetadata.setRootAp(rootAp);
        rootAp.setId(Uuid8.generateShortUuid());
        if (items == null || items.isEmpty()) {
            return;
        }
        for (ControlAp item : items) {
            String parentId = item.getParentId();
            if (StringUtils.isBlank(parentId)) {
                item.setParentId(rootAp.getId());
                break;
            }
        }
        items.add(0, rootAp);
    }

    /**
     * For id abc the key is metafragtpl_abc; a null id gives metafragtpl_null through string
     * concatenation.
     */
    private String getUserConfigKey(String metaTplId){
        return META_FRAG_TPL_KEY_PREFIX + metaTplId;
    }

    private String loadMetaTemplatePropConfig(){
        String propConfigStr = null;
        // Reads the classpath resource in 1024-byte chunks and decodes it as UTF-8. A missing
        // resource yields an empty string, and an IOException while reading is rethrown unchecked.
        InputStream in = MetaTemplateDao.class.getResourceAsStream("/metatemplate/MetaTemplatePropConfig.json");
        if (in == null){
            return "";
        }
        try(ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int len ;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer,0,len);
            }
            out.flush();
            in.close();
            byte[] data = out.toByteArray();
            propConfigStr = new String(data, 0, data.length, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return propConfigStr;
    }

    private LocalMemoryCache getLocalCache(){
        // A new config object is built on every call. The factory gets or creates the local memory
        // cache named metatemplate for the current account id, so entries stay apart per account,
        // with the timeout of 28800 applied.
        CacheConfigInfo info = new CacheConfigInfo();
        info.setTimeout(28800);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "metatemplate", info);
    }
}
