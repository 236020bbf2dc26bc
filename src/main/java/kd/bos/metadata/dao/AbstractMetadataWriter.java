/*
 * Converts form and entity metadata into stored design records and writes them in one transaction.
 * Each metadata becomes a main record holding its diff XML, followed by one record per enabled
 * language. saveMeta takes a distributed lock keyed by account and the first metadata ID. In
 * doSaveMeta the plug-in saves, the metadata is converted through the serializer, and old rows are
 * deleted before new ones are saved, either record by record or grouped by class. The plug-in then
 * rebuilds runtime metadata and builds schema in that order, and workflow references are re-created in a separate
 * new transaction. The plugIn, serializer, appGroup and upgradeStrategy fields are shared by all
 * steps, and appGroup with upgradeStrategy choose the table variant for every record type.
 */
package kd.bos.metadata.dao;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcXMLWriter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.kflow.enums.RuleType;
import kd.bos.metadata.kflow.rule.KFlowRule;
import kd.bos.metadata.lang.LocaleItem;
import kd.bos.metadata.lang.MetaLangItemProcessor;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.datasync.DtsExcludeSyncContext;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the serializer and how base metadata is read for extended records. The
 * no-argument constructor leaves plugIn and serializer null: delete creates the plug-in on demand,
 * and the serializer setters then do nothing.
 */
@ScriptDeprecated
@SdkPublic
public abstract class AbstractMetadataWriter {
    private static Log log = LogFactory.getLog(AbstractMetadataWriter.class);
    /**
     * Plug-in chosen by model type ID. It receives the save, runtime rebuild, schema build and
     * delete calls, and mirrors appGroup and upgradeStrategy through the setters below.
     */
    protected IMetadataDaoPlugIn plugIn;
    /**
     * Builds diff XML between a metadata and its base and deserializes XML back. Its binder's LCId
     * is switched per language during conversion, so it carries state between calls.
     */
    protected AbstractMetadataSerializer serializer;

    /**
     * Passed with upgradeStrategy to UpgradeHelper to choose the entity type, and so the table,
     * for each design record; defaults to defaultGroup.
     */
    private String appGroup = "defaultGroup";

    /**
     * Null unless set. Besides choosing table variants, a PreUpgradeStrategy makes
     * batchDeleteDesignMeta skip clearing the entity cache.
     */
    private UpgradeStrategy upgradeStrategy;

    /**
     * Name of the requires-new transaction used by saveFlowReference, so reference writes commit
     * or roll back apart from the metadata save transaction.
     */
    private static final String KFLOW_SAVE_REFERENCE = "kflow_save_reference";


    public String getAppGroup() {
        return appGroup;
    }

    public void setAppGroup(String appGroup) {
        // The field always takes the value, but a blank value is not forwarded, so the plug-in
        // keeps its previous group in that case.
        this.appGroup = appGroup;
        if (plugIn!=null && StringUtils.isNotBlank(appGroup)){
            plugIn.setAppGroup(appGroup);
        }
    }


    public UpgradeStrategy getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
        // A null strategy is forwarded too whenever a plug-in exists.
        this.upgradeStrategy = upgradeStrategy;
        if (plugIn!=null){
            plugIn.setUpgradeStrategy(upgradeStrategy);
        }
    }

    public AbstractMetadataWriter() {
    }

    public AbstractMetadataWriter(String modelTypeId) {
        // Plug-in and serializer are both resolved from the same model type ID.
        this.plugIn = MetadataServicePlugInProxy.create(modelTypeId);
        this.serializer = initMetadataSerializer(modelTypeId);
    }


    public AbstractMetadataWriter(String modelTypeId, UpgradeStrategy upgradeStrategy) {
        this.plugIn = MetadataServicePlugInProxy.create(modelTypeId);
        // A PreUpgradeStrategy swaps the form-metadata plug-in for the pre-upgrade variant. The
        // swap comes before setUpgradeStrategy so the replacement is the one that receives the
        // strategy. The upgradeStrategy field itself is not assigned here.
        if (upgradeStrategy instanceof PreUpgradeStrategy && plugIn instanceof FormmetaDaoPlugin){
            this.plugIn = new PreUpgradeFormmetaDaoPlugin();
        }
        this.plugIn.setUpgradeStrategy(upgradeStrategy);
        this.serializer = initMetadataSerializer(modelTypeId);
    }

    /**
     * Called from the model-type constructors; the returned serializer's binder and diff building
     * are used throughout conversion.
     */
    protected abstract AbstractMetadataSerializer initMetadataSerializer(String modelTypeId);

    public void rebuildRuntimeMeta(AbstractMetadata... metadatas) {
        // Runs inside a DtsExcludeSyncContext so these writes are excluded from data sync. It
        // saves runtime metadata, then throws on the first build error whose level is LEVEL_ERROR, after
        // logging it. Errors of other levels are ignored.
        try (DtsExcludeSyncContext disabledDts = DtsExcludeSyncContext.create()) {
            plugIn.saveRuntimeMeta(metadatas);
            List<ErrorInfo> errors = plugIn.getBuildErrors(metadatas);
            for (ErrorInfo error : errors) {
                if (error.getLevel() == ErrorInfo.LEVEL_ERROR) {
                    log.info(error.getError());
                    throw new KDBizException(error.getError());
                }
            }
        }
    }

    public void rebuildRuntimeMetaWithPreUpgrade(AbstractMetadata[] metadata) {
        // Does not call saveRuntimeMeta. With the pre-upgrade plug-in it only switches on schema
        // building, then checks build errors the same way as rebuildRuntimeMeta.
        try (DtsExcludeSyncContext disabledDts = DtsExcludeSyncContext.create()) {
            if (plugIn instanceof PreUpgradeFormmetaDaoPlugin) {
                ((PreUpgradeFormmetaDaoPlugin) plugIn).setBuildSchema(true);
            }

            List<ErrorInfo> errors = plugIn.getBuildErrors(metadata);
            for (ErrorInfo error : errors) {
                if (error.getLevel() == ErrorInfo.LEVEL_ERROR) {
                    log.info(error.getError());
                    throw new KDBizException(error.getError());
                }
            }
        }
    }

    protected List<AbstractDesignMeta> saveMeta(AbstractMetadata... metadatas) {
        // Passes isDraft false through to saveRuntimeMeta.
        return saveMeta(false,metadatas);
    }


    protected List<AbstractDesignMeta> saveMeta(boolean isDraft, AbstractMetadata... metadatas) {
        // Checked before saving, so the sharding config reload afterwards happens only when
        // sharding was in use and ready.
        boolean useSharding = ShardingUtil.isUseShardingAndCheckReady(metadatas);
        //用第一个元数据ID作为保存元数据的锁
        String id = metadatas[0].getId();
        // Filled by doSaveMeta, which converts the metadata after the plug-in's save.
        List<AbstractDesignMeta> designDatas = new ArrayList<>();
        // For example, account 100 and ID abc give __saveMeta__100__abc. An empty metadatas array
        // already fails at metadatas[0] above.
        String lockkey = "__saveMeta__" + RequestContext.get().getAccountId() + "__" + id;
        try (DLock dlock = DLock.create(lockkey).fastMode()) {
            if (dlock.tryLock()) {
                try {
                    doSaveMeta(isDraft,designDatas, metadatas);
                    if (useSharding) {
                        ShardingUtil.fireReloadShardingConfig(metadatas);
                    }
                } finally {
                    dlock.unlock();
                }
            } else {
                // When another holder has the lock, the caller blocks until it is released,
                // unlocks at once and returns no records without saving anything itself.
                dlock.lock();
                dlock.unlock();
            }
        }
        return designDatas;
    }

    /**
     * Old rows are deleted before new ones are saved, inside one required transaction. Any failure
     * marks it rollback: KDException and OrmException are rethrown unchanged, and anything else is
     * wrapped as an SQL-coded KDException. Runtime metadata is saved after the transaction block
     * closes. After that, the language cache is cleared if a form language record was seen, flow
     * references are written, and the plug-in builds schema last.
     */
    protected void doSaveMeta(boolean isDraft, List<AbstractDesignMeta> designDatas, AbstractMetadata... metadatas) {
        String lastsql = null;
        String formId = null;
        String bizappId = null;
        boolean hasMultiLang = false;
        try (DtsExcludeSyncContext disabledDts = DtsExcludeSyncContext.create()){
            try (TXHandle h = TX.required()) {
                try {
                    // The plug-in's save sits inside the try, so an exception from it triggers the
                    // same rollback marking as the design row writes. It runs before the metadata
                    // is converted, so what it sets (a wide-table plug-in maps entities and fields
                    // onto tables and columns) is in the design rows.
                    plugIn.save(metadatas);
                    designDatas.addAll(convertToDesignMeta(metadatas));
                    // Grouping applies only when there are more than two records and the subclass
                    // enables isBatchSaveDesignMetas; the default false keeps the per-record path.
                    if (designDatas.size() > 2 && isBatchSaveDesignMetas()) {
                        //按类型分组批量保存设计元数据
                        Map<Class, List<DesignMetaL>> designMetaLMap = new HashMap<>(3);
                        Map<Class, List<AbstractDesignMeta>> designMetaMap = new HashMap<>(3);
                        // Records are bucketed by concrete class because each class maps to its
                        // own entity type. Language records go to a separate map because their
                        // rows are deleted by ID and locale rather than by ID alone.
                        for (AbstractDesignMeta dmeta : designDatas) {
                            Class clazz = dmeta.getClass();
                            if (dmeta instanceof DesignMetaL) {
                                designMetaLMap.putIfAbsent(clazz, new ArrayList<>(3));
                                designMetaLMap.get(clazz).add((DesignMetaL) dmeta);
                            } else {
                                designMetaMap.putIfAbsent(clazz, new ArrayList<>(3));
                                designMetaMap.get(clazz).add(dmeta);
                            }

                            // formId and bizappId keep the values of the last matching record;
                            // they are used after the transaction to clear the language cache.
                            if (dmeta instanceof DesignFormMetaL) {
                                formId = dmeta.getId();
                                hasMultiLang = true;
                            }

                            if (dmeta instanceof DesignFormMeta) {
                                bizappId = ((DesignFormMeta) dmeta).getBizappId();
                            }
                        }

                        for (Map.Entry<Class, List<DesignMetaL>> it : designMetaLMap.entrySet()) {
                            IDataEntityType dt = OrmUtils.getDataEntityType(it.getKey());
                            dt = UpgradeHelper.getDataEntityType(dt, upgradeStrategy, appGroup);
                            // Language rows are removed by ID and locale before saving. The list
                            // is copied into an AbstractDesignMeta list only to fit the
                            // batchSaveDesignMeta signature.
                            batchDelFormLang(dt, it.getValue());
                            List<AbstractDesignMeta> data = new ArrayList<>(it.getValue().size());
                            data.addAll(it.getValue());
                            batchSaveDesignMeta(dt, data);
                        }

                        for (Map.Entry<Class, List<AbstractDesignMeta>> it : designMetaMap.entrySet()) {
                            IDataEntityType dt = OrmUtils.getDataEntityType(it.getKey());
                            dt = UpgradeHelper.getDataEntityType(dt, upgradeStrategy, appGroup);
                            // Main records are deleted by ID, with the type's entity cache
                            // cleared, before the batch save.
                            batchDeleteDesignMeta(dt, it.getValue());
                            batchSaveDesignMeta(dt, it.getValue());
                        }

                    } else {
                        // Every delete finishes before the first save on this path as well.
                        for (AbstractDesignMeta dmeta : designDatas) {
                            this.deleteDesignMeta(dmeta);
                        }

                        for (AbstractDesignMeta dmeta : designDatas) {
                            this.saveDesignMeta(dmeta);
                            if (dmeta instanceof DesignFormMeta) {
                                bizappId = ((DesignFormMeta) dmeta).getBizappId();
                            }
                            if (dmeta instanceof DesignFormMetaL) {
                                hasMultiLang = true;
                                formId = dmeta.getId();
                            }
                        }
                    }

                } catch (Throwable e) {
                    h.markRollback();
                    if (e instanceof KDException) {
                        throw (KDException) e;
                    } else if (e instanceof OrmException) {
                        throw (OrmException) e;
                    } else {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s. sql:%s", e.getMessage(), lastsql));
                    }

                }
            }
            // Runs after the transaction handle has closed, but still inside the sync-exclusion
            // context.
            plugIn.saveRuntimeMeta(isDraft,metadatas);
        }
        if (hasMultiLang) {
            // Reached only when a DesignFormMetaL was among the records; formId is that record's
            // ID.
            MetadataDao.clearLangResourceCache(formId, bizappId);
        }

        try {
            // A KDException from writing flow references is printed and swallowed, so schema
            // building still runs; other exceptions propagate.
            saveFlowReference(metadatas);
        } catch (KDException e) {
            e.printStackTrace();
        }
        plugIn.builderSchemaAfterSave();
    }

    /**
     * 取出格式化之后的空表单xml
     *
     * @param name 根节点名称
     * @return 空表单xml
     */
    protected String getBlankMetaXml(String name) {
        String dataXml = null;
        // Builds a document with a single empty root element, pretty-printed with UTF-8 declared.
        // On IOException it logs the error and returns null.
        Document documentNew = DocumentHelper.createDocument();
        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        XMLWriter xmlWriter = null;
        try {
            try (StringWriter stringWriter = new StringWriter()) {
                documentNew.addElement(name);
                outputFormat.setEncoding("UTF-8");

                xmlWriter = new XMLWriter(stringWriter, outputFormat);
                xmlWriter.write(documentNew);
                dataXml = stringWriter.toString();
            }

        } catch (IOException e) {
            log.error(e);
        } finally {
            // XMLWriter is closed separately in finally; the StringWriter is already closed by
            // try-with-resources.
            if (xmlWriter != null) {
                try {
                    xmlWriter.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }

        return dataXml;
    }

    protected boolean isBatchSaveDesignMetas() {
        // Hook for subclasses: returning true lets doSaveMeta group records by class when there
        // are more than two.
        return false;
    }


    protected void saveFlowReference(AbstractMetadata[] metadatas) {
        // Rebuilds the workflow references of the first FormMetadata in the array; without one it
        // returns at once. All existing kf_reference rows for its app and form are deleted. One
        // reference is then created per KFlowRule-type rule on the PC root, per such rule on a
        // bill form's mobile root, and per kflow operation with String flowId and refId.
        // Everything runs in its own new transaction.
        FormMetadata formMeta = null;
        //找到表单元数据
        for (AbstractMetadata metadata : metadatas) {
            if (metadata instanceof FormMetadata) {
                formMeta = (FormMetadata) metadata;
                break;
            }
        }
        if (formMeta == null) {
            return;
        }
        FormAp formAp = formMeta.getRootAp();
        String bizappId = formMeta.getBizappId();
        String formId = formMeta.getId();
        //查询所有引用关系的主键
        Set<Long> ids = queryReference(bizappId, formId);
        // Fetched before the transaction opens; both the delete and the create calls go through
        // this service.
        IFlowDesignService flowService = ServiceFactory.getService(IFlowDesignService.class);

        try (TXHandle h = TX.requiresNew(KFLOW_SAVE_REFERENCE)) {
            try {
                List<Map<String, Object>> refList = new ArrayList<>(10);
                //删除所有相关引用
                flowService.deleteReference(ids.toArray(new Object[ids.size()]));
                //PC端工作流规则
                List<KFlowRule> kFlowRules = new ArrayList<>(10);
                // Rules are kept only when their type string equals the KFlowRule enum name; each
                // one is converted and tagged with scene rule.
                List<FormRule> formRules = formAp.getRules();
                for (FormRule rule : formRules) {
                    if (RuleType.KFlowRule.name().equals(rule.getRuleType())) {
                        kFlowRules.add(rule.convertToKFlowRule());
                    }
                }
                if (!CollectionUtils.isEmpty(kFlowRules)) {
                    for (KFlowRule flow : kFlowRules) {
                        // Each reference is a single-entry map under key flowRule, the shape
                        // passed to batchCreateReference.
                        Map<String, Object> refMap = new HashMap<>(1);
                        flow.setScene("rule");
                        refMap.put("flowRule", flow);
                        refList.add(refMap);
                    }
                }

                //移动端的工作流规则
                if (formAp instanceof BillFormAp
                        && ((BillFormAp) formAp).getMobMeta() != null
                        && ((BillFormAp) formAp).getMobMeta().getRootAp() != null) {
                    // Mobile rules are read only when the bill form has mobile metadata with a
                    // root, and are tagged the same way as PC rules.
                    List<KFlowRule> mobileKFlowRules = new ArrayList<>(10);
                    List<FormRule> mobileFormRules = ((BillFormAp) formAp).getMobMeta().getRootAp().getRules();
                    for (FormRule mFormRule : mobileFormRules) {
                        if (RuleType.KFlowRule.name().equals(mFormRule.getRuleType())) {
                            mobileKFlowRules.add(mFormRule.convertToKFlowRule());
                        }
                    }
                    if (!CollectionUtils.isEmpty(mobileKFlowRules)) {
                        for (KFlowRule flow : mobileKFlowRules) {
                            Map<String, Object> refMap = new HashMap<>(1);
                            flow.setScene("rule");
                            refMap.put("flowRule", flow);
                            refList.add(refMap);
                        }
                    }
                }
                //操作上的工作流引用
                EntityMetadata entityMetadata = formMeta.getEntityMetadata();
                if (entityMetadata != null
                        && entityMetadata.getRootEntity() != null
                        && !CollectionUtils.isEmpty(entityMetadata.getRootEntity().getOperations())) {
                    List<Operation> ops = entityMetadata.getRootEntity().getOperations();
                    for (Operation op : ops) {
                        // Operation type is compared case-insensitively. Operations whose
                        // parameters lack a String flowId or refId are skipped without error.
                        if ("kflow".equalsIgnoreCase(op.getOperationType())) {
                            Map<String, Object> opParam = op.getParameter().createEntityOperateParameter(entityMetadata);
                            if (opParam.get("flowId") instanceof String && opParam.get("refId") instanceof String) {
                                String flowId = (String) opParam.get("flowId");
                                String refId = (String) opParam.get("refId");
                                // Operation references get app and form IDs set explicitly, with
                                // scene operate and trigger time 0. Rule references take these
                                // values from convertToKFlowRule instead.
                                KFlowRule flowRule = new KFlowRule();
                                flowRule.setKFId(flowId);
                                flowRule.setRefId(refId);
                                flowRule.setBizAppId(bizappId);
                                flowRule.setObjectId(formId);
                                flowRule.setScene("operate");
                                flowRule.setTriggerTime(0);
                                Map<String, Object> refMap = new HashMap<>(1);
                                refMap.put("flowRule", flowRule);
                                refList.add(refMap);
                            }
                        }
                    }
                }
                // Called even when refList is empty, after the deletes above, so a form with no
                // rules ends up with no references.
                flowService.batchCreateReference(refList);
            } catch (Throwable e) {
                // Failures are handled like doSaveMeta's, but the wrapped message carries no SQL
                // text.
                h.markRollback();
                if (e instanceof KDException) {
                    throw (KDException) e;
                } else if (e instanceof OrmException) {
                    throw (OrmException) e;
                } else {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
            }
        }
    }


    private Set<Long> queryReference(String bizappId, String formId) {
        // Returns the IDs of kf_reference rows matching both app ID and form ID; the set is empty
        // when none match.
        Set<Long> ids = new HashSet<>(10);
        QFilter q1 = new QFilter("appid", "=", bizappId);
        QFilter q2 = new QFilter("resourceid", "=", formId);
        ORM orm = ORM.create();
        DynamicObjectCollection cols = orm.query("kf_reference", "id", new QFilter[]{q1, q2});
        for (int i = 0; i < cols.size(); i++) {
            DynamicObject obj = cols.get(i);
            ids.add(obj.getLong("id"));
        }
        return ids;
    }


    public List<AbstractDesignMeta> convertToDesignMeta(AbstractMetadata... metadatas) {
        Boolean disableLang = Boolean.getBoolean("kd.meta_multi_lang.static_resourcing.disable");
        // For each metadata, adds one DesignMeta holding the diff XML against its base, followed
        // by its language records. The output order is therefore main record, then its languages,
        // metadata by metadata. The binder's LCId is set to the default language before each main
        // diff.
        List<AbstractDesignMeta> dms = new ArrayList<>(10);

        String defaultLang = getDefaultLang(metadatas);
        for (AbstractMetadata metadata : metadatas) {
            AbstractMetadata baseMetadata = null;
            // Base metadata is read only for records with a parent ID; otherwise the diff is built
            // against null.
            if (StringUtils.isNotBlank(metadata.getParentId())) {
                baseMetadata = this.readBaseMetadata(metadata);
                // 用户自建时，从基础元数据取dbRoute设置到根实体
                if ("2".equals(metadata.getDevType())) {
                    if(metadata instanceof EntityMetadata){
                        String dbRoute = ((EntityMetadata) baseMetadata).getDBRouteKey();
                        ((EntityMetadata) metadata).getRootEntity().setdbRoute(dbRoute);
                    }
                }
            }
            // Applied to both the current and the base metadata before diffing, so the two are
            // compared with the same cleared parent IDs.
            plugIn.clearRootChildenParentId(metadata);
            if (baseMetadata != null) {
                plugIn.clearRootChildenParentId(baseMetadata);
            }
            serializer.getBinder().setLCId(defaultLang);
            String formXml = serializer.buildDiffXml(metadata, baseMetadata, false);

            DesignMeta designMeta = metadata.convertToDesignMeta(formXml);
            dms.add(designMeta);
            // The plug-in is told which design record belongs to which metadata before the
            // language records are built.
            plugIn.setDesignMeta(metadata, designMeta);
            dms.addAll(convertToDesignMetaL(metadata, formXml, baseMetadata,defaultLang));
        }
        return dms;
    }


    protected List<AbstractDesignMeta> convertToDesignMetaL(AbstractMetadata metadata, String formXml, AbstractMetadata baseMetadata, String defaultLang) {
        // Deserializes the main diff XML over the base to get the comparison base for languages.
        // Bundle mode applies when the metadata has a resource bundle name, static resourcing is
        // not disabled and the metadata is a form or entity. In that mode, each non-default
        // language stores a blank XML record linked to a JSON record of its differing values.
        // Otherwise each supported language gets its own diff XML.
        List<AbstractDesignMeta> dms= new ArrayList<>(16);
        // Boolean.getBoolean reads a JVM system property, so
        // -Dkd.meta_multi_lang.static_resourcing.disable=true forces per-language XML mode.
        boolean staticResourceDisable = Boolean.getBoolean("kd.meta_multi_lang.static_resourcing.disable");
        AbstractMetadata formLangBase = (AbstractMetadata) serializer.deserializeFromXml(formXml, baseMetadata);
        plugIn.clearRootChildenParentId(formLangBase);
        //支持语言取自环境配置，未取到时使用默认语言列表
        List<String> supportLanguages = getSupportLanguages();
        String resBundleName = metadata.getResBundleName();
        if (resBundleName != null && !staticResourceDisable && (metadata instanceof FormMetadata || (metadata instanceof EntityMetadata))) {
            //如果配置了静态资源bundle，所有非defaultLang语言，全部是基于defaultLang进行的差异化
            MetaLangItemProcessor langItemProcessor = new MetaLangItemProcessor(serializer.getBinder(), resBundleName,metadata.getId());
            List<LocaleItem> localeItems = langItemProcessor.getMetaLocaleItems(metadata, formLangBase);
            for (String language : supportLanguages) {
                // Example: default zh_CN with languages zh_CN and en_US. en_US gets a JSON map of
                // item keys whose en_US raw value is non-blank and differs from the base. That map
                // is stored with locale en_US_J and linked from a blank XML record with locale
                // en_US. zh_CN gets only a blank XML record.
                if(!language.equals(defaultLang)){
                    // Keys from all locale items share one map, so a key repeated across items
                    // keeps the last item's value.
                    Map<String,String> resMap = new HashMap<>(6);
                    for (LocaleItem item : localeItems) {
                        Map<String, ILocaleValue<?>> localeValueMap = item.getItemValue();
                        Map<String, ILocaleValue<?>> localeBaseValueMap = item.getBaseItemValue();
                        for (Map.Entry<String, ILocaleValue<?>> entry:localeValueMap.entrySet()) {
                            String key = entry.getKey();
                            LocaleValue<String> localeValue = (LocaleValue<String>)entry.getValue();
                            // The base map may lack the key; localeValueEqual then compares
                            // against no base value.
                            LocaleValue<String> localeBaseValue = (LocaleValue<String>)localeBaseValueMap.get(key);
                            boolean isEqual = localeValueEqual(language, localeValue, localeBaseValue);
                            // Blank current values are left out even when the base has a value for
                            // that language.
                            if(isEqual==false){
                                String currLangValue = localeValue.getRawValue(language);
                                if(StringUtils.isNotBlank(currLangValue)){
                                    resMap.put(key,localeValue.getRawValue(language));
                                }
                            }
                        }
                    }
                    String langData = SerializationUtils.toJsonString(resMap);
                    DesignMetaL designMetaLJson = metadata.convertToDesignMetaL(language, langData);
                    // The _J suffix marks the JSON record; doBatchDelFormLang deletes rows with
                    // the same locale when removing language rows.
                    designMetaLJson.setLocaleId(language + "_J");
                    String simpleName = metadata.getClass().getSimpleName();
                    String metaXml = this.getBlankMetaXml(simpleName);
                    DesignMetaL designMetaL = metadata.convertToDesignMetaL(language, metaXml);
                    designMetaL.setRefJsonRes(designMetaLJson);
                    dms.add(designMetaL);
                }
                else{
                  //对于默认语言，不存储默认数据，仅仅存储一个空值
                    String simpleName = metadata.getClass().getSimpleName();
                    DesignMetaL designMetaL = metadata.convertToDesignMetaL(language, getBlankMetaXml(simpleName));
                    dms.add(designMetaL);
                }
            }

        }else{
            for (String language : supportLanguages) {
                //逐个语言生成差异xml
                serializer.getBinder().setLCId(language);
                String langData = serializer.buildDiffXml(metadata, formLangBase, true);
                DesignMetaL designMetaL = metadata.convertToDesignMetaL(language, langData);
                dms.add(designMetaL);
            }
        }
        return dms;
    }

    /**
     * 判断多语值是否相等
     */
    protected boolean localeValueEqual(String language, LocaleValue<String> localeValue, LocaleValue<String> localeBaseValue) {
        // Compares one language's raw values, treating blank and missing as the same. A null
        // current value counts as equal. Blank against blank or a missing base is equal, while
        // blank against a non-blank base is not. Non-blank values must match the base exactly.
        // Example: Name against base Name gives true, and Name against a missing base gives false.
        boolean isEqual = true;
        if(localeValue == null){
            return isEqual;
        }

        String value = localeValue.getRawValue(language);
        if(localeBaseValue == null){
            if(StringUtils.isBlank(value)){
                return isEqual;
            }else{
                isEqual = false;
            }

        }else{
            String baseValue = localeBaseValue.getRawValue(language);
            if(StringUtils.isBlank(value)){
                if(StringUtils.isBlank(baseValue)){
                    return isEqual;
                }else{
                    isEqual = false;
                }
            }else{
                if(value.equals(baseValue) == false){
                    isEqual = false;
                }
            }
        }
        return isEqual;
    }

    @NotNull
    private List<String> getSupportLanguages() {
        // Collects the non-blank numbers of the enabled languages. If none are found, it falls
        // back to a fixed three-language list created by Arrays.asList, which cannot grow.
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> languages = inteService.getEnabledLang();
        List<String> supportLanguages = new ArrayList<String>();
        if(null != languages && !languages.isEmpty()){
            for (EnabledLang lang : languages) {
                if(StringUtils.isNotBlank(lang.getNumber())){
                    supportLanguages.add(lang.getNumber());
                }
            }
        }
        if(null == supportLanguages || supportLanguages.isEmpty()){
            //如果未开启国际化，则默认支持zh_CN/zh_TW/en_US三个语言
            supportLanguages = Arrays.asList("zh_CN","zh_TW","en_US");
        }
        return supportLanguages;
    }



    protected IDataEntityType getDataEntityType(AbstractDesignMeta dmeta) {
        // Maps the record's class to its entity type, then to the variant chosen by
        // upgradeStrategy and appGroup, so every read and write of a record goes to the same
        // table.
        IDataEntityType dataEntityType = OrmUtils.getDataEntityType(dmeta.getClass());
        return UpgradeHelper.getDataEntityType(dataEntityType,upgradeStrategy,appGroup);
    }

    /**
     * Returns the parent metadata of an extended record. convertToDesignMeta casts it to
     * EntityMetadata for devType 2.
     */
    protected abstract AbstractMetadata readBaseMetadata(AbstractMetadata metadata);


    public Map<String, Object> delete(String id, IDataEntityType designMetaType, IDataEntityType designMetaType_Lang) {
        // Refuses when any row's inherit path contains the ID, returning success false and
        // touching nothing. Otherwise, in one transaction, it reads the model type, creates the
        // plug-in if missing and lets it delete. It then deletes print data for PrintModel and
        // removes main and language rows by ID. Any other failure rolls back and throws an
        // SQL-coded KDException, so success false only signals the inheritance case.
        Map<String, Object> result = new HashMap<>();
        if (isInheritPathForm(id, designMetaType)) {
            result.put("success", false);
            result.put("message", ResManager.loadKDString("当前业务对象已被扩展或继承，请先删除其扩展或继承！", "AbstractMetadataWriter_0", "bos-metadata"));
            return result;
        }
        try (DtsExcludeSyncContext disabledDts = DtsExcludeSyncContext.create()){
            try (TXHandle h = TX.required()) {
                try {
                    String modelType = readModelType(id, designMetaType);
                    if (plugIn == null) {
                        // The plug-in created here stays in the field for later calls on this
                        // writer.
                        plugIn = MetadataServicePlugInProxy.create(modelType);
                    }
                    this.plugIn.delete(id);
                    // An unknown ID yields an empty model type, which matches no branch; the
                    // comparison ignores case.
                    if (modelType.equalsIgnoreCase("PrintModel")) {
                        PrintMetadataWriter.delete(id);
                    }
                    BusinessDataWriter.delete(designMetaType, new Object[]{id});
                    BusinessDataWriter.delete(designMetaType_Lang, new Object[]{id});
                    result.put("success", true);
                    result.put("message", ResManager.loadKDString("删除成功！", "AbstractMetadataWriter_1", "bos-metadata"));
                }
                catch (Throwable e) {
                    h.markRollback();
                    String msg = String.format("error:%s", e.getMessage());
                    throw new KDException(e, BosErrorCode.sQL, msg);
                }
            }
        }
        return result;
    }




    public void saveDesignMeta(AbstractDesignMeta dmeta) {
        // Saves the record, then, for a language record with a linked JSON record, deletes that
        // JSON's old rows by ID and locale and saves it under its own entity type.
        IDataEntityType metadataType = this.getDataEntityType(dmeta);
        BusinessDataWriter.save(metadataType, new Object[]{dmeta});
        /*先删除再保存关联的JsonRes*/
        if (dmeta instanceof DesignMetaL) {
            if (((DesignMetaL) dmeta).getRefJsonRes() != null) {
                DesignMetaL jsonRes = ((DesignMetaL) dmeta).getRefJsonRes();
                delFormLang(jsonRes);
                IDataEntityType jsonResType = this.getDataEntityType(jsonRes);
                BusinessDataWriter.save(jsonResType, new Object[]{jsonRes});
            }
        }
    }


    protected void batchSaveDesignMeta(IDataEntityType metadataType, List<AbstractDesignMeta> metas) {
        // All records are saved first. Linked JSON records are then collected, their old rows
        // deleted, and saved with the same entity type as the records they hang from.
        BusinessDataWriter.save(metadataType, metas.toArray(new Object[metas.size()]));
        //先删除再保存关联的JsonRes
        List<DesignMetaL> metaJsonRes = new ArrayList<>();
        for (AbstractDesignMeta dmeta : metas) {
            if (dmeta instanceof DesignMetaL) {
                if (((DesignMetaL) dmeta).getRefJsonRes() != null) {
                    DesignMetaL jsonRes = ((DesignMetaL) dmeta).getRefJsonRes();
                    metaJsonRes.add(jsonRes);
                }
            }
        }
        if (!metaJsonRes.isEmpty()) {
            batchDelFormLang(metadataType, metaJsonRes);
            BusinessDataWriter.save(metadataType, metaJsonRes.toArray(new Object[metaJsonRes.size()]));
        }

    }


    public void deleteDesignMeta(AbstractDesignMeta dmeta) {
        // Language records are deleted by ID and locale, other records by ID with cache clearing,
        // which keeps batchDeleteDesignMeta's rule against language records.
        if (dmeta instanceof DesignMetaL) {
            this.delFormLang((DesignMetaL) dmeta);
        } else {
            IDataEntityType metadataType = this.getDataEntityType(dmeta);
            batchDeleteDesignMeta(metadataType, Collections.singletonList(dmeta));
        }
    }


    protected void batchDeleteDesignMeta(IDataEntityType metadataType, List<AbstractDesignMeta> metas) {
        // Null or empty lists return at once. Any language record in the list throws, because
        // those rows are keyed by ID and locale. Unless a PreUpgradeStrategy is set, the type's
        // entity cache is cleared through removeByDt after the delete.
        if (metas == null || metas.isEmpty()) {
            return;
        }
        List<Object> ids = metas
                .stream()
                .filter(t -> !(t instanceof DesignMetaL))
                .map(AbstractDesignMeta::getId)
                .collect(Collectors.toList());
        if (ids.size() != metas.size()) {
            throw new RuntimeException("invalid param,found DesignMetaL in metas");
        }
        BusinessDataWriter.delete(metadataType, ids.toArray(), false);
        //清除对象缓存
        if (!(upgradeStrategy instanceof PreUpgradeStrategy)) {
            DataEntityCacheManager cacheManager = new DataEntityCacheManager(metadataType);
            cacheManager.removeByDt();
        }
    }


    private void delFormLang(DesignMetaL metaL) {
        // Goes through getDataEntityType, so the upgrade strategy and group choose the table.
        IDataEntityType metadataType = this.getDataEntityType(metaL);
        batchDelFormLang(metadataType, Collections.singletonList(metaL));
    }

    /**
     * 删除多语指定元数据
     */
    @Deprecated
    public static void delFormMetadataLang(DesignMetaL metaL) {
        // Uses the plain entity type of the class without upgrade mapping, since a static method
        // has no strategy or group.
        IDataEntityType metadataType = OrmUtils.getDataEntityType(metaL.getClass());
        batchDelFormLang(metadataType, Collections.singletonList(metaL));
    }

    public boolean isIgnoreTrimText(){
        // Returns false when no serializer exists; the two setters below also do nothing without
        // one.
        return this.serializer != null ? this.serializer.isIgnoreTrimText() : false;
    }

    public void setIgnoreTrimText(boolean ignoreTrimText){
        if (this.serializer != null){
            this.serializer.setIgnoreTrimText(ignoreTrimText);
        }
    }

    public void setXMLWriterContext(DcXMLWriter.XMLWriterContext xmlWriterContext){
        if (this.serializer != null){
            this.serializer.setXmlWriterContext(xmlWriterContext);
        }
    }

    private static void batchDelFormLang(IDataEntityType metadataType, List<DesignMetaL> metaLList) {
        // Only positive per-statement counts are summed, so negative JDBC counts such as
        // SUCCESS_NO_INFO add nothing. Expected is the number of statements, which includes the
        // extra JSON-locale deletes. Example: two plain records give four statements. If only
        // their two main rows existed, actual 2 is below 4, so FIDs are corrected by number and
        // the delete runs once more. The second result is not checked.
        if (metaLList == null || metaLList.isEmpty()) {
            return;
        }
        // 影响行数不足时，尝试按编码修正FID后重新删除
        int[] affected = doBatchDelFormLang(metadataType, metaLList);
        int expected = affected.length;
        int actual = 0;
        for (int n : affected) {
            if (n > 0) {
                actual += n;
            }
        }
        if (actual < expected && tryAdjustFidForKwcFormDesign(metaLList)) {
            doBatchDelFormLang(metadataType, metaLList);
        }
    }

    private static int[] doBatchDelFormLang(IDataEntityType metadataType, List<DesignMetaL> metaLList) {
        // Table name comes from the type alias; getDbRoute falls back to the meta route when the
        // type has no route key.
        final String delSql = String.format("delete from %s where fid = ? and FLOCALEID=? ", metadataType.getAlias());
        List<Object[]> paramList = new ArrayList<>(metaLList.size());
        for (DesignMetaL metaL : metaLList) {
            // One parameter row is made for the record's own locale. Unless the record is itself a
            // JSON record, a second row is made for its JSON locale: the linked JSON's locale if
            // present, otherwise the locale plus _J.
            SqlParameter[] params = new SqlParameter[2];
            SqlParameter[] jsonParams = new SqlParameter[2];
            // With a BIGINT key the ID must parse as a long, or Long.valueOf throws.
            if (metadataType.getPrimaryKey() != null && metadataType.getPrimaryKey().getDbType() == Types.BIGINT) {
                params[0] = new SqlParameter(":FID",Types.BIGINT, Long.valueOf(metaL.getId()));
            } else {
                params[0] = new SqlParameter(":FID", Types.VARCHAR, metaL.getId());
            }
            params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR,metaL.getLocaleId());
            paramList.add(params);
            // 删除前端语言json的表单语言
            if (!metaL.isRefJson()) {
                jsonParams[0] = params[0];
                String localeId = metaL.getLocaleId() + "_J";
                if (metaL.getRefJsonRes() != null) {
                    localeId = metaL.getRefJsonRes().getLocaleId();
                }

                jsonParams[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, localeId);
                paramList.add(jsonParams);
            }
        }

        return DB.executeBatch(getDbRoute(metadataType), delSql, paramList);
    }

    /**
     * 当批量删除表单设计元数据返回影响行数不等于数据条数时，取DB中KWC表单数据的Fid值按FNumber覆盖入参
     *
     * @param metaLList
     * @return 是否重置成功
     */
    private static boolean tryAdjustFidForKwcFormDesign(List<DesignMetaL> metaLList) {
        // 查询出表单标准表FID
        Set<String> numbers = new HashSet<>();
        // Records without a number are skipped, and duplicate numbers collapse in the set.
        for (DesignMetaL m : metaLList) {
            if (StringUtils.isNotBlank(m.getNumber())) {
                numbers.add(m.getNumber());
            }
        }
        if (numbers.isEmpty()) {
            return false;
        }
        // The table is resolved for defaultGroup with no strategy, independent of any writer's
        // settings, since this method is static.
        String tableName = UpgradeHelper.getTableNameIgnoreGray("t_meta_formdesign",null,"defaultGroup");

        StringBuilder sql = new StringBuilder("SELECT FID, FNUMBER FROM ").append(tableName).append(" WHERE FNUMBER");
        SqlParameter[] params;
        // Example: numbers A and B build WHERE FNUMBER IN (?,?) AND FMODELTYPE = ? with three
        // parameters. The model type parameter always comes last to match the final placeholder.
        if (numbers.size() == 1) {
            sql.append(" = ? AND FMODELTYPE = ?");
            String number = numbers.iterator().next();
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, number);
            params[1] = new SqlParameter(":FMODELTYPE",Types.VARCHAR, "KWCFormModel");
        } else {
            sql.append(" IN (");
            params = new SqlParameter[numbers.size() + 1];
            int idx = 0;
            for (String number : numbers) {
                params[idx] = new SqlParameter(":FNUMBER_" + idx, Types.VARCHAR, number);
                sql.append(idx == 0 ? "?" : ",?");
                idx++;
            }
            params[idx] = new SqlParameter(":FMODELTYPE",Types.VARCHAR,  "KWCFormModel");
            sql.append(") AND FMODELTYPE = ?");
        }
        Map<String, String> numberToFid = new HashMap<>(numbers.size());
        // Rows with the same number overwrite each other, so the last FID read wins.
        DB.query(DBRoute.meta, sql.toString(), params, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    numberToFid.put(rs.getString("FNUMBER"), rs.getString("FID"));
                }
                return null;
            }
        });
        if (numberToFid.isEmpty()) {
            return false;
        }
        // 替换入参Fid
        boolean adjusted = false;
        // IDs are changed in place on the caller's records and their linked JSON records, so later
        // saves of the same objects carry the corrected FID. Returns true only if at least one ID
        // differed.
        for (DesignMetaL m : metaLList) {
            String realFid = numberToFid.get(m.getNumber());
            if (realFid != null && !realFid.equals(m.getId())) {
                m.setId(realFid);
                adjusted = true;
                // 同步修正关联的JSON资源
                DesignMetaL ref = m.getRefJsonRes();
                if (ref != null) {
                    ref.setId(realFid);
                }
            }
        }
        return adjusted;
    }


    protected String readModelType(String formId, IDataEntityType type) {
        // Returns FModelType from the first row with this ID, or an empty string when there is no
        // row or the value is blank, never null.
        String sql = String.format("select FModelType from %s where FID = ? ", type.getAlias());
        String modelType = "";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, formId);
        modelType = DB.query(this.getDbRoute(type), sql, params, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String sRet = null;
                try {
                    if (rs.next()) {
                        sRet = rs.getString("FModelType");
                    }
                    return sRet;
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
            }
        });
        if (StringUtils.isBlank(modelType)) {
            modelType = "";
        }
        return modelType;
    }

    protected boolean isPrintTemplate(String id, IDataEntityType type) {
        // True when a row with this ID has model type PrintModel. Through isNullRow it always
        // queries the meta route, whatever route the type has.
        String sql = String.format("select t.FID from %s t where fid = ? and t.FMODELTYPE = ? ", type.getAlias());
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FENTITYID", Types.VARCHAR, id);
        params[1] = new SqlParameter(":FMODELTYPE", Types.VARCHAR, "PrintModel");

        return !this.isNullRow(sql, params);
    }

    protected boolean isInheritPathForm(String id, IDataEntityType type) {
        // Matches with like and the ID wrapped in percent signs, so any path containing the ID
        // text anywhere counts, including the row of the ID itself if its own path holds it.
        String sql = String.format("select FINHERITPATH from %s where FINHERITPATH like ?", type.getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FINHERITPATH", Types.VARCHAR, "%" + id + "%");
        return !this.isNullRow(sql, params);
    }

    protected boolean isNullRow(String sql, SqlParameter[] params) {
        // True when the query returns no rows; only the first row is examined. SQL errors are
        // rethrown as KDException with an SQL code.
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                Boolean sRet = true;
                try {
                    if (rs.next()) {
                        sRet = false;
                    }
                    return sRet;
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
            }
        });
    }

    private static DBRoute getDbRoute(IDataEntityType metaType) {
        // A blank route key on the type means the meta route; otherwise the route is looked up by
        // key.
        String dbRouteKey = metaType.getDBRouteKey();
        return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
    }

    /**
     * 获取元数据的默认语言
     * @return 默认语言
     */
    protected String getDefaultLang( AbstractMetadata... metadata){
        // Fixed here whatever metadata is passed. The result sets the binder language for main
        // diffs and picks which language is stored blank in bundle mode, so subclasses override
        // this to change both.
        return "zh_CN";
    }
}
