/*
 * Drives a live preview of a business-object extension by building runtime metadata under an
 * isolated id and key. A thread-local id marks the object under preview: startTestMode sets it and
 * endTestMode removes it. While it is set, changeToPreviewMetadata and fillLocale replace the
 * design-time XML and locale data of the matching metadata with those stored for the extension.
 * buildTestRuntimeMeta runs the whole sequence: it enters test mode, reads form and entity runtime
 * metadata, unbinds non-whitelisted operations, and gives form and entity a suffixed key. It then
 * builds the runtime metadata, re-ids it, replaces the stored rows, clears caches, and leaves test
 * mode in a finally block.
 */
package kd.bos.metadata.extensible;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.dao.CacheType;
import kd.bos.metadata.dao.IMetadataNode;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.util.CollectionUtils;

/**
 * 业务对象扩展真实预览
 *
 */
public class  BizObjExtPreviewService {


    /**
     * 日志定义
     */
    private static final Log logger = LogFactory.getLog(BizObjExtPreviewService.class);

    /**
     * 删除数据关键字
     */
    private static final String DELETE_FROM = "delete from ";

    /**
     * 待预览的模拟业务对象入参
     */
    public static ThreadLocal<String> testObjectCache = new ThreadLocal<>();

    /**
     * 预览编码后缀
     */
    private static final String MOCK_TEST_SUFFIX = "_qkzmt";

    /**
     * 沿用标准单据形态的白名单
     */
    private static final Set<String> operationWhitelist = new HashSet<>(Arrays.asList(
            "new", "view", "refresh", "first", "previous", "next", "last","calllist"));

    /**
     * @Description: 开始真实预览的模拟场景
     */
    public static void startTestMode(String id) {
        // The id is held per thread, so previews on other threads are unaffected. Every call must
        // be paired with endTestMode, as buildTestRuntimeMeta does in its finally block.
        testObjectCache.set(id);
    }

    /**
     * @Description: 真实预览结束
     */
    public static void endTestMode() {
        // Removes the entry rather than setting it to null, so a pooled thread does not keep the
        // id for later work.
        testObjectCache.remove();
    }


    /***
     *
     * @param rootNode 根节点
     * @param designerMetaType
     * @description: 填充修改后的多语言
     */
    public static void fillLocale(IMetadataNode rootNode, IDataEntityType designerMetaType){
        // Walks down the chain of child nodes recursively; a null node or a null type ends the
        // walk.
        if (rootNode == null || designerMetaType == null){
            return;
        }
        IMetadataNode childNode = rootNode.getChildNode();
        // Only the child whose id equals this thread's preview id gets locale data. With no
        // preview id set, no node matches and the walk just descends.
        if (childNode != null && childNode.getId().equals(testObjectCache.get())) {
            BizObjExtMeta bizObjExtMeta = (BizObjExtMeta) BusinessDataReader.read(testObjectCache.get(), OrmUtils.getDataEntityType(BizObjExtMeta.class), false);
            // A missing extension record, or one whose status is neither "1" nor "2", ends the
            // whole walk here, so deeper nodes are not visited.
            if (bizObjExtMeta == null) {
                logger.info("扩展元数据不存在。{}", testObjectCache.get());
                return;
            }
            if (!("1".equals(bizObjExtMeta.getStatus()) || "2".equals(bizObjExtMeta.getStatus()))) {
                return;
            }
            // Entity designer types take the entity locale column and any other type takes the
            // form column. The query fetches both columns, and selectField picks one per row.
            String selectField = "fformdata_tag";
            String metaTypeName = designerMetaType.getName();
            if ("DesignEntityMeta".equals(metaTypeName)) {
                selectField = "fentitydata_tag";
            }
            //查询语言包
            Object[] parameters = new Object[1];
            parameters[0] = new SqlParameter(":fid", Types.VARCHAR, testObjectCache.get());
            String sql = "select flocaleid,fformdata_tag,fentitydata_tag from t_meta_bizobj_ext_l where fid = ?";
            List<Map<String, Object>> mapList;
            // Any query failure is rethrown as a KDException carrying the message and the SQL
            // text.
            try {
                mapList = (List) DB.query(DBRoute.meta, sql, parameters, new ResultSetHandler<List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> handle(ResultSet rs) throws SQLException {
                        List<Map<String, Object>> list = new ArrayList<>(10);
                        while (rs.next()) {
                            Map<String, Object> map = new HashMap<>(16);
                            map.put("flocaleid", rs.getString(1));
                            map.put("fformdata_tag", rs.getString(2));
                            map.put("fentitydata_tag", rs.getString(3));
                            list.add(map);
                        }

                        return list;
                    }
                });
            } catch (Exception e) {
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
                throw new KDException(e, BosErrorCode.sQL, new Object[]{msg});
            }
            // Builds one locale-id-to-XML map from all rows, e.g. rows (L1, x1) and (L2, x2) give
            // {L1=x1, L2=x2}. With no rows, the node's locale XML is left as it is.
            if (mapList != null && mapList.size() > 0) {
                Map<String, String> localeMap = new HashMap<String, String>(16);
                for (Map<String, Object> row : mapList) {
                    String localeId = (String) row.get("flocaleid");
                    String data = (String) row.get(selectField);
                    localeMap.put(localeId, data);
                }
                childNode.setLoacleXml(LocaleString.fromMap(localeMap));
            }
        }


        // Recursion continues below the matched node as well as below unmatched ones.
        if (childNode != null) {
            fillLocale(childNode, designerMetaType);
        }
    }

    /**
     * @param designMeta
     * @Description 预览时，将开发态元数据的界面或实体数据替换为模拟业务对象对应的数据
     */
    public static void changeToPreviewMetadata(DesignMeta designMeta) {
        // Acts only on the metadata whose id is this thread's preview id; anything else is left
        // untouched.
        if (designMeta == null || !designMeta.getId().equals(testObjectCache.get())) {
            return;
        }
        BizObjExtMeta bizObjExtMeta = (BizObjExtMeta) BusinessDataReader.read(testObjectCache.get(), OrmUtils.getDataEntityType(BizObjExtMeta.class), false);
        if (bizObjExtMeta == null) {
            logger.info("扩展元数据不存在。{}", testObjectCache.get());
            return;
        }
        // Same status gate as fillLocale: only records with status "1" or "2" are applied.
        if (!("1".equals(bizObjExtMeta.getStatus()) || "2".equals(bizObjExtMeta.getStatus()))) {
            return;
        }
        // Form metadata takes the extension's form XML and entity metadata takes its entity XML. A
        // blank value keeps the current XML, and other metadata kinds are only logged.
        if (designMeta instanceof DesignFormMeta) {
            if (StringUtils.isNotBlank(bizObjExtMeta.getFormdata())) {
                designMeta.setDataXml(bizObjExtMeta.getFormdata());
            }
        } else if (designMeta instanceof DesignEntityMeta) {
            if (StringUtils.isNotBlank(bizObjExtMeta.getEntitydata())) {
                designMeta.setDataXml(bizObjExtMeta.getEntitydata());
            }
        } else {
            logger.info("无效的设计时元数据.{}", designMeta.getClass().getName());
        }
    }

    /**
     * @Description 如果实体构建过程中存在错误，直接抛出异常
     * @param list
     * @throws KDBizException
     */
    private static void throwExceptionIfExistsError(List<ErrorInfo> list) {
        if (list.isEmpty()) {
            return;
        }

        // Warnings are ignored, and the first LEVEL_ERROR entry in list order supplies the message
        // of the thrown KDBizException. An empty or warnings-only list returns normally.
        ErrorInfo errorInfo = null;
        for (ErrorInfo e : list) {
            if (e.getLevel() == ErrorInfo.LEVEL_ERROR) {
                errorInfo = e;
                break;
            }
        }

        if (errorInfo != null) {
            throw new KDBizException(errorInfo.getError());
        }
    }

    /**
     * @param id 真实预览的id
     * @Description: 构造模拟场景：通过id，读取元数据，替换为模拟业务对象数据，构造运行期元数据
     */
    public static void buildTestRuntimeMeta(String id) {
        // Any exception below, including the KDBizException from build errors, is logged and
        // rethrown; the finally block always leaves test mode.
        try {
            // 开启真实预览模式
            BizObjExtPreviewService.startTestMode(id);

            // Test mode is entered before any metadata is read, so everything read on this thread
            // until the finally block sees this id as the preview id. isNotLayout turns true when
            // the form and its entity share one id, and only then is the entity renamed and
            // rebuilt as well.
            boolean isNotLayout = false;
            // 读取界面元数据
            FormMetadata formmetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
            // 读取实体元数据
            EntityMetadata entitymetdata = (EntityMetadata) MetadataDao.readRuntimeMeta(formmetadata.getEntityId(), MetaCategory.Entity);
            // 界面与实体id一致时，需同时构造实体元数据
            isNotLayout = formmetadata.getId().equals(entitymetdata.getId());
            // 清除单据视图、列表视图中非白名单操作的绑定
            removeOperation(formmetadata, entitymetdata.getRootEntity().getOperations());
            // Bill forms also carry list, mobile list and mobile views, and each gets the same
            // unbinding; a null view is skipped by removeOperation.
            if (formmetadata.getRootAp() instanceof BillFormAp) {
                BillFormAp billFormAp = (BillFormAp) formmetadata.getRootAp();
                removeOperation(billFormAp.getListMeta(), entitymetdata.getRootEntity().getOperations());
                removeOperation(billFormAp.getMobListMeta(), entitymetdata.getRootEntity().getOperations());
                removeOperation(billFormAp.getMobMeta(), entitymetdata.getRootEntity().getOperations());

            }
            //修改编码、为了隔离
            String key = formmetadata.getKey();
            String masterKey = key;
            String masterId = formmetadata.getId();
            // With a master id, the key comes from the master's number and the id from the master,
            // so the preview is named after the master form.
            if (!StringUtils.isBlank(formmetadata.getMasterId())) {
                masterKey = MetadataDao.getNumberById(formmetadata.getMasterId());
                masterId = formmetadata.getMasterId();
            }
            //修改编码、为了隔离
            formmetadata.bindEntityMetadata(entitymetdata);
            // Example: master number "bill1" gives the preview key "bill1_qkzmt", which keeps the
            // preview's cache and runtime entries apart from those of the real form.
            formmetadata.setKey(masterKey + MOCK_TEST_SUFFIX);
            if (isNotLayout) {
                entitymetdata.setKey(masterKey + MOCK_TEST_SUFFIX);
            }

            // 设置运行期元数据版本
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            // The version joins the runtime version, a fixed 1 and a millisecond timestamp with
            // dots, so each build gets a distinct version.
            String version = String.format("%s.%s.%s", BOSRuntime.getVersion(),
                    1, sdf.format(new Date()));

            // 构造界面元数据待提交数据
            List<RuntimeFormMeta> runtimeFormMetas = formmetadata.buildRuntimeMetadata(version);
            // Build errors of level LEVEL_ERROR stop the run here, before anything is written.
            throwExceptionIfExistsError(formmetadata.getBuildErrors());

            //修改id 隔离
            String newId = "A" + masterId.substring(1);

            // Every built entry gets newId, which is masterId with its first character replaced by
            // "A", e.g. "1XYZ" becomes "AXYZ".
            for (RuntimeFormMeta runtimeFormMeta : runtimeFormMetas) {
                runtimeFormMeta.setId(newId);

                // In list and mobile-list entries keyed "List", every occurrence of the original
                // key in the data is replaced by the suffixed master key. Their "Config" entries
                // are pointed at the suffixed bill and flagged as a light-extension preview.
                if (runtimeFormMeta.getKey().equals("List") && (runtimeFormMeta.getType() == RuntimeMetaType.List.getValue() || runtimeFormMeta.getType() == RuntimeMetaType.MobList.getValue())) {
                    runtimeFormMeta.setData(runtimeFormMeta.getData().replace(key, masterKey + MOCK_TEST_SUFFIX));
                }
                if (runtimeFormMeta.getKey().equals("Config") && (runtimeFormMeta.getType() == RuntimeMetaType.List.getValue() || runtimeFormMeta.getType() == RuntimeMetaType.MobList.getValue())) {
                    FormConfig data =
                            SerializationUtils.fromJsonString(runtimeFormMeta.getData(), FormConfig.class);
                    data.setListOpenLayoutBill(masterKey + MOCK_TEST_SUFFIX);
                    //轻量预览
                    data.setLightExt(true);
                    runtimeFormMeta.setData(SerializationUtils.toJsonString(data));
                }

                //元数据config
                if (3 == runtimeFormMeta.getType()) {
                    // Entries of type 3 are converted through ControlTypes rather than
                    // SerializationUtils, and they also get the light-extension flag.
                    FormConfig data = (FormConfig) ControlTypes.fromJsonStringToObj(runtimeFormMeta.getData());
                    //轻量预览
                    data.setLightExt(true);
                    runtimeFormMeta.setData(ControlTypes.toJsonString(data));
                }
            }
            // 保存界面元数据到数据库
            saveRuntimeMetaToDB(newId, runtimeFormMetas.toArray(), RuntimeFormMeta.class);
            // 移除界面元数据的相关缓存
            clearCache(formmetadata);

            // 构造实体元数据
            if (isNotLayout) {
                // Fields that the parent entity lacks have their field names cleared before the
                // build; setting ids, saving and clearing caches then follow the same pattern as
                // for the form.
                clearNewFields(entitymetdata);
                List<RuntimeEntityMeta> runtimeEntityMetas = entitymetdata.buildRuntimeMetadata(version);
                throwExceptionIfExistsError(entitymetdata.getBuildErrors());

                for (RuntimeEntityMeta runtimeEntityMeta : runtimeEntityMetas) {
                    runtimeEntityMeta.setId(newId);
                }
                // 持久化实体元数据
                saveRuntimeMetaToDB(newId, runtimeEntityMetas.toArray(), RuntimeEntityMeta.class);
                // 移除实体元数据的相关缓存
                clearCache(entitymetdata);

            }
        } catch (Exception e) {
            logger.error("light ext mock test error : ", e);
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            BizObjExtPreviewService.endTestMode();
        }
    }

    /**
    * @Description 将非父类的数据字段的字段名清空
    */
    private static void clearNewFields(EntityMetadata entitymetdata) {
        // Reads the parent's design-time entity by parentId and collects its item keys. Every
        // Field in this entity whose key is not among them gets an empty field name, except the
        // item whose id equals the entity's own id. Example: parent keys {billno, date} and a
        // field "remark" means remark's field name is cleared.
        EntityMetadata parentMetadata = (EntityMetadata)new MetadataReader().readMeta(entitymetdata.getParentId(),
                OrmUtils.getDataEntityType(DesignEntityMeta.class), true, true);

        Set<String> keys = new HashSet<>(16);
        for (EntityItem<?> item : parentMetadata.getItems()) {
            keys.add(item.getKey());
        }

        String id = entitymetdata.getId();

        for (EntityItem<?> item : entitymetdata.getItems()) {
            if (item instanceof Field
                    && !item.getId().equals(id)
                    && !keys.contains(item.getKey())){
                ((Field) item).setFieldName("");
            }
        }
    }


    /**
     * @Description 将带后端服务类的操作类型改为donothing
     * @param operationList
     */
    private static void changeOperationType(List<Operation> operationList) {
        if (CollectionUtils.isEmpty(operationList)) {
            return;
        }
        for (Operation operation : operationList) {
            OperationType operationType = OperationTypeCache.LoadSingle(operation.getOperationType());
            //将操作类型改成donothing
            if (operationType != null && StringUtils.isNotBlank(operationType.getOpServiceClass())) {
                operation.setOperationType("donothing");
            }
        }
    }

    /**
     * @param formMetadata
     * @param operationList
     * @Description 清除按钮及下拉项上非白名单操作的绑定
     */
    private static void removeOperation(FormMetadata formMetadata, List<Operation> operationList) {
        // Nothing is unbound when the operation list is empty or the form metadata is null.
        if (CollectionUtils.isEmpty(operationList)) {
            return;
        }
        if (formMetadata != null) {
            // Collects the keys of operations whose type is outside the whitelist; e.g. an
            // operation of type "save" keyed "btnsave" is collected, while one of type "refresh"
            // is not. Buttons and their dropdown items bound to a collected key get an empty
            // operation key and so lose that binding.
            Set<String> entityOp = new HashSet<>(16);

            for (Operation operation : operationList) {
                if (!operationWhitelist.contains(operation.getOperationType())) {
                    entityOp.add(operation.getKey());
                }
            }
            for (ControlAp<?> item : formMetadata.getItems()) {
                if (item instanceof ButtonAp) {
                    String operationKey = ((ButtonAp) item).getOperationKey();
                    if (entityOp.contains(operationKey)) {
                        ((ButtonAp) item).setOperationKey("");
                    }
                    List<DropdownItem> dropdownItems = ((ButtonAp) item).getDropdownItems();
                    if (CollectionUtils.isNotEmpty(dropdownItems)) {
                        for (DropdownItem dropdownItem : dropdownItems) {
                            operationKey = dropdownItem.getOperationKey();
                            if (entityOp.contains(operationKey)) {
                                dropdownItem.setOperationKey("");
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * @param metadata
     * @Description: 清除相关分布式缓存
     */
    private static void clearCache(AbstractMetadata metadata) {
        // For entity metadata, drops the distributed cache by key and by id under "entitynumber"
        // and the local data-entity type. When the root entity has a table name, it also drops the
        // table-to-entity mapping cache.
        if (metadata instanceof EntityMetadata) {
            EntityMetadata entityMetadata = (EntityMetadata) metadata;
            MetaCacheUtils.removeDistributeCache(entityMetadata.getKey());
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "entitynumber", 0);
            // 清空实体类型的本地缓存
            EntityMetadataCache.removeDataEntityTypeLocalCache(entityMetadata.getKey());

            MainEntity rootEntity = entityMetadata.getRootEntity();
            //清除表和实体的映射关系
            if (StringUtils.isNotBlank(rootEntity.getTableName())){
                DataEntityCacheManager cm
                        = new DataEntityCacheManager(rootEntity.getTableName());
                cm.removeByDt();
            }



        } else if (metadata instanceof FormMetadata) {
            // For form metadata, key, key_mob and key_filter (e.g. "bill1_qkzmt_mob") are removed
            // from the distributed and local caches. The cache version under the key is then set
            // to the current time in milliseconds.
            String key = ((FormMetadata) metadata).getKey();
            String mobKey = String.format("%s_mob", key);
            String filterKey = String.format("%s_filter", key);
            MetaCacheUtils.removeDistributeCache(key, mobKey, filterKey);
            MetaCacheUtils.removeDistributeCache(metadata.getId(), "formnumber", 0);

            // 移除本地缓存
            FormMetadataCache.removeLocalCache(key);
            FormMetadataCache.removeLocalCache(mobKey);
            FormMetadataCache.removeLocalCache(filterKey);
            // 更新分布式缓存的版本号
            String cacheVerKey = CacheType.getCacheVersionKey(key);
            MetaCacheUtils.putDistributeCache(key, cacheVerKey, 0, String.valueOf(new Date().getTime()));
        }
    }

    /**
     * @param runtimeMetaType
     * @param id
     * @description: 删除 id 相同的运行期元数据
     */
    private static void deleteRuntimeMeta(IDataEntityType runtimeMetaType, String id) {
        // 构造sql参数
        List<Object[]> sqlParams = new ArrayList<>();
        // Table name and database route both come from the runtime metadata type, so the same code
        // serves form and entity runtime metadata.
        DBRoute dbRoute = new DBRoute(runtimeMetaType.getDBRouteKey());
        String readSql = "select fnumber, fkey, ftype from " + runtimeMetaType.getAlias() + " where fid = ? ";
        SqlParameter idParam = new SqlParameter("FID", Types.VARCHAR, id);

        // Collects the number, key and type of each row stored under id. The batch delete then
        // removes every row matching one of these triples, whatever its id.
        ResultSetHandler<Boolean> action = rs -> {
            while (rs.next()) {
                String number = rs.getString(1);
                String key = rs.getString(2);
                int type = rs.getInt(3);

                SqlParameter[] params = new SqlParameter[]{
                        new SqlParameter("FNUMBER", Types.VARCHAR, number),
                        new SqlParameter("FKEY", Types.VARCHAR, key),
                        new SqlParameter("FTYPE", Types.INTEGER, type)
                };
                sqlParams.add(params);
            }

            return true;
        };

        // 读取要删除的运行期元数据
        DB.query(dbRoute, readSql, new SqlParameter[]{idParam}, action);

        // When no rows are stored under id, there is nothing to delete and no batch is sent.
        if (!sqlParams.isEmpty()) {
            // 删除运行期元数据
            String deleteSql = "delete from " + runtimeMetaType.getAlias() + " where fnumber = ? and fkey = ? and ftype = ?";
            DB.executeBatch(dbRoute, deleteSql, sqlParams);
        }
    }

    /**
     * @param id
     * @param runtimeMetas
     * @param claz
     * @description: 保存运行期元数据， 先删除之前的， 再保存当前的
     */
    private static void saveRuntimeMetaToDB(String id, Object[] runtimeMetas, Class<?> claz) {
        IDataEntityType runtimeMetaType = OrmUtils.getDataEntityType(claz);

        // Deleting first lets a repeated preview of the same id replace its earlier rows.
        deleteRuntimeMeta(runtimeMetaType, id);
        BusinessDataWriter.save(runtimeMetaType, runtimeMetas);
    }
}
