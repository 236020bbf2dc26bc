/*
 * Saves form and entity design metadata through the inherited writer and reports the result as a
 * map with success, message and optional build errors. It also deletes a form: a chain of guard
 * checks (app permission, extension or inheritance, field references from other forms, sharding
 * configuration) each returns a failure map, and only when all pass are the design, runtime,
 * permission, flow-reference, layout and script rows removed inside a transaction. Private helpers
 * query T_META_FORMDESIGN and the object-reference table on DBRoute.meta to feed those checks.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.api.IDevService;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ObjectTypeRef;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.facade.FacadeResult;
import kd.bos.kflow.api.IFlowDesignService;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.RuntimeFormMeta;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.xdb.mservice.ShardingMetadataService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class MetadataWriter extends AbstractMetadataWriter {

    private static final String SUCCESS = "success";
    private static final String BOS_METADATA = "bos-metadata";
    private static final String MESSAGE = "message";

    /**
     * Consulted at the start of every save; its beforeSave result can end the save before any
     * metadata is written.
     */
    protected MsMetadataDaoFacade facade = new MsMetadataDaoFacade();

    public MetadataWriter() {
        super();
    }

    public MetadataWriter(String modelTypeId) {
        super(modelTypeId);
    }

    public MetadataWriter(String modelTypeId, UpgradeStrategy upgradeStrategy) {
        super(modelTypeId,upgradeStrategy);
    }

    @Override
    protected AbstractMetadataSerializer initMetadataSerializer(String modelTypeId) {
        // Each writer gets a MetadataSerializer bound to the same model type id that the writer
        // was constructed with.
        return new MetadataSerializer(modelTypeId);
    }

    public Map<String, Object> save(AbstractMetadata... metadatas) {
        return save(false, metadatas);
    }

    /**
     * The facade runs first, then saveMeta persists the metadata, then the inherited plugIn
     * collects build errors for the same array. The returned map always carries success and
     * message, and carries errors whenever any were reported.
     */
    public Map<String, Object> save(Boolean isDraft, AbstractMetadata... metadatas) {
        FacadeResult beforeResult = facade.beforeSave(this,metadatas);
        // Only a successful result whose code is 6 returns the facade's own data here. A null
        // result, a failed result or any other code falls through to the normal save.
        if(beforeResult !=null && beforeResult.isSuccess()){
            switch (beforeResult.getCode()) {
                case 6:return beforeResult.getReturnData();
            }
        }
        List<AbstractDesignMeta> designDatas = saveMeta(isDraft, metadatas);
        // Build errors are read only after saveMeta has already run with the same metadata array.
        List<ErrorInfo> errors = plugIn.getBuildErrors(metadatas);

        Map<String, Object> map = new HashMap<>();
        // Modify info is added before the error check, so it appears in both the failure map and
        // the success map.
        addModifyMsg(designDatas,map);
        // Only LEVEL_ERROR entries make the save report failure. Lower-level entries still travel back
        // under "errors" alongside success true.
        if (existErrorLevel(errors)) {
            map.put(SUCCESS, Boolean.valueOf(false));
            map.put(MESSAGE, ResManager.loadKDString("生成运行期元数据错误，保存失败，请检查错误列表！",
                    "MetadataWriter_1", BOS_METADATA, new Object[] {}));
            map.put("errors", errors);
            return map;
        } else {
            map.put(SUCCESS, Boolean.valueOf(true));
            map.put(MESSAGE, ResManager.loadKDString("保存成功。", "MetadataWriter_7",
                    BOS_METADATA, new Object[] {}));
            if(!errors.isEmpty()){
                map.put("errors", errors);
            }
            return map;
        }
    }

    /**
     * Returns false for a null or empty list and true at the first non-null entry with LEVEL_ERROR.
     * For example, levels [1, 1, 2] give true, while [1, 0] gives false.
     */
    private boolean existErrorLevel( List<ErrorInfo> buildErrors) {
        if (buildErrors == null || buildErrors.isEmpty()) {
            return false;
        }
        for (ErrorInfo errorInfo : buildErrors) {
            if (errorInfo != null && errorInfo.getLevel() == ErrorInfo.LEVEL_ERROR) {
                return true;
            }
        }
        return false;
    }

    private void addModifyMsg(List<AbstractDesignMeta> designDatas, Map<String, Object> ret){
        // Only the first DesignFormMeta in the list supplies the dates. When the list holds none,
        // the map gets neither key.
        Optional<AbstractDesignMeta> op = designDatas.stream().filter(designData -> designData instanceof DesignFormMeta).findFirst();
        if(op.isPresent()){
            ret.put("modifyDate", ((DesignFormMeta)op.get()).getModifyDate());
            ret.put("modiferId", ((DesignFormMeta)op.get()).getModifierId());
        }
    }

    /**
     * 删除表单多语文本数据
     * @param metaL
     */
    public static void delFormMetadataLang(DesignMetaL metaL) {
        // Thin public entry point that forwards to the base class's static implementation.
        AbstractMetadataWriter.delFormMetadataLang(metaL);
    }

    /**
     * A form counts as referenced when either it lies on an inheritance path or another layout is
     * built on its entity. Both checks use DesignFormMeta's entity type to find the table alias.
     */
    public boolean isExistFormRefs(String id) {
        IDataEntityType type = OrmUtils.getDataEntityType(DesignFormMeta.class);
        return isInheritPathForm(id,type)
                || isLayoutUsed(id, type);
    }

    /**
     * The guards run in a fixed order and the first failing one decides the message. Deletion
     * starts only after all guards pass, so a refused request never touches the database.
     */
    public Map<String, Object> delFormMetadata(String id) {
        Map<String, Object> result = new HashMap<>();
        // 1、判断该应用是否有权限删除
        if (!checkHasPermission(id)) {
            result.put(SUCCESS, false);
            result.put(MESSAGE, ResManager.loadKDString("抱歉，您没有开发平台上该应用的权限，不允许删除当前页面，请联系管理员。",
                    "MetadataWriter_9", BOS_METADATA, new Object[] {}));
            return result;
        }

        // 判断该单据是否存在扩展页面和继承页面
        if (isExistFormRefs(id)) {
            result.put(SUCCESS, false);
            result.put(MESSAGE, ResManager.loadKDString("当前页面可能已被扩展或继承，请先删除其扩展页面或继承页面，再操作。",
                    "MetadataWriter_3", BOS_METADATA, new Object[] {}));
            return result;
        }

        //如果有关联的表单则不允许删除此单据
        String number = MetadataDao.getNumberById(id);
        //常用脚本id
        List<String> selfScriptId = getSelfScriptId(id);
        // An empty set comes back when the number is blank, so a form without a number passes this
        // guard.
        Set<String> refObjects = this.getRefFormNumbers(number);
        if (!refObjects.isEmpty()) {
            String message = ResManager.loadKDString("当前页面被其他页面引用，不允许删除。引用页面：",
                    "MetadataWriter_5", BOS_METADATA, new Object[] {});
            message += StringUtils.join(refObjects.toArray(), ",");
            result.put(SUCCESS, false);
            result.put(MESSAGE, message);
            return result;
        }

        //若开启sharding切分，则不允许删除此单据
        if(isMainEntityForm(id) && ShardingMetadataService.getInstance().isXDBEnableByEntity(number)) {
            String f=ResManager.loadKDString("表单%s存在分表配置，请先删除分表配置，再操作！",
                    "MetadataWriter_6", BOS_METADATA, new Object[] {});
            String message =String.format(f,number);
            result.put(SUCCESS, false);
            result.put(MESSAGE,message);
            return result;
        }

        // 读取实体id
        String entityId = this.readEntityId(id);

        String errSql = "";
        // Everything below shares one required transaction. Any Throwable marks it for rollback
        // and is rethrown as a KDException.
        try (TXHandle txHandle = TX.required()) {
            try {
                IDataEntityType designFormMetaType = OrmUtils.getDataEntityType(DesignFormMeta.class);
                String modelType = readModelType(id, designFormMetaType);
                if (StringUtils.equals(id, entityId)) {
                    // 主表时，调用单据插件
                    if (plugIn == null) {
                        // The plugin is created lazily from the form's model type when this writer
                        // has none yet.
                        plugIn = MetadataServicePlugInProxy.create(modelType);
                    }
                    plugIn.delete(id);

                    BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignEntityMeta.class),
                        new Object[] {id});
                    BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignEntityMetaL.class),
                        new Object[] {id});

                    // 删除对象表，不判断是否存在业务单据，删除
                    IDataEntityType refObjectType = OrmUtils.getDataEntityType(ObjectTypeRef.class);
                    // The object-reference rows are found by form number (FObjectTypeId), unlike
                    // the other deletes, which use the id or the entity id.
                    DB.execute(DBRoute.meta, "delete from " + refObjectType.getAlias() + " where FObjectTypeId = ?", new Object[] {number});

                    // 先删主表对应的运行时元数据
                    IDataEntityType runtimeEntityMetaType =
                            OrmUtils.getDataEntityType(RuntimeEntityMeta.class);
                    BusinessDataWriter.delete(runtimeEntityMetaType, new Object[] {entityId});

                    //删除数据权限实体
                    try(TXHandle permTx=TX.requiresNew()) {
                        try {
                            IDataEntityType permMetaType = OrmUtils.getDataEntityType(PermissionMeta.class);
                            BusinessDataWriter.delete(permMetaType, new Object[] { entityId });
                        } catch (Throwable e) {
                            permTx.markRollback();
                            throw e;
                        }
                    }

                    // 删除flow引用
                    try(TXHandle refTx=TX.requiresNew()) {
                        try {
                            // The flow service is called only when kf_reference holds rows whose
                            // resourceid is this form id.
                            Set<Long> refIds = queryReferenceId(id);
                            if (!CollectionUtils.isEmpty(refIds)) {
                                IFlowDesignService fService = ServiceFactory
                                        .getService(IFlowDesignService.class);
                                fService.deleteReference(refIds.toArray(new Object[refIds.size()]));
                            }
                        } catch (Throwable e) {
                            refTx.markRollback();
                            throw e;
                        }
                    }
                }
                // 删除布局关联数据
                SqlBuilder delBuilder = new SqlBuilder();
                // Layout relation rows are removed for every form, not only for main entity forms.
                delBuilder.append("DELETE FROM T_META_BIZOBJLAYOUTREL WHERE ");
                delBuilder.appendIn("FFORMID", id);
                DB.execute(DBRoute.meta, delBuilder);

                // 删除主表
                if (modelType.equalsIgnoreCase("PrintModel")) {
                    PrintMetadataWriter.delete(id);
                }
                BusinessDataWriter.delete(designFormMetaType, new Object[] {id});
                BusinessDataWriter.delete(OrmUtils.getDataEntityType(DesignFormMetaL.class),
                    new Object[] {id});

                // 最后删运行时元数据
                IDataEntityType runtimeFormMetaType =
                        OrmUtils.getDataEntityType(RuntimeFormMeta.class);
                // Runtime form metadata is removed last among the form tables, after its design
                // rows.
                BusinessDataWriter.delete(runtimeFormMetaType, new Object[] {id});

                //删除常用脚本
                if(!CollectionUtils.isEmpty(selfScriptId)){
                    // Scripts are deleted through the ide_pluginscript entity, using the ids
                    // collected before anything was removed.
                    MainEntityType type = EntityMetadataCache.getDataEntityType("ide_pluginscript");
                    BusinessDataWriter.delete(type, selfScriptId.toArray());
                }

                result.put(SUCCESS, true);
                result.put(MESSAGE, ResManager.loadKDString("删除成功。", "MetadataWriter_8",
                        BOS_METADATA, new Object[] {}));
                return result;
            }
            catch (Throwable e) {
                txHandle.markRollback();
                String msg = String.format("error:%s;  sql:%s", e.getMessage(), errSql);
                throw new KDException(e, BosErrorCode.sQL, msg);
            }
        }
    }

    /**
     * The check is enforced only when the tenant property is "true", compared case-insensitively.
     * Otherwise it always allows the delete. With no request context the user id is null, so the
     * property is looked up with the string "null".
     */
    private boolean checkHasPermission(String formId) {
        Long currUserId =
            Optional.ofNullable(RequestContext.get()).map(RequestContext::getCurrUserId).orElse(null);
        String deletePermissionEnable = SystemPropertyUtils
            .getProptyByTenant("bos.meta.permission.enable", String.valueOf(currUserId));
        if (!StringUtils.isBlank(deletePermissionEnable) && "true".equalsIgnoreCase(deletePermissionEnable)) {
            IDevService devService = ServiceFactory.getService(IDevService.class);
            String appId = queryAppIdByFormId(formId);
            // 获取应用信息判断当前用户是否有权限删除
            return devService.verifyPermission(null, appId);
        } else {
            return true;
        }
    }

    /**
     * Returns an empty list when the stored metadata is not a FormMetadata. Otherwise it collects
     * the fpk of every JS plugin that is not inherited, from the root ap and, for bill forms, from
     * the mobile, list and mobile list metadata.
     */
    private static List<String> getSelfScriptId(String formId) {
        AbstractMetadata abstractMetadata = MetadataDao.readMeta(formId, MetaCategory.Form);
        if (!(abstractMetadata instanceof FormMetadata)) {
            return Collections.emptyList();
        }

        FormMetadata formMetadata = (FormMetadata)abstractMetadata;
        //插件id
        List<String> selfScriptIds = new ArrayList<>(8);
        //根控件
        FormAp rootAp = formMetadata.getRootAp();
        List<Plugin> jsPlugins = rootAp.getJsPlugins();
        for (Plugin jsPlugin : jsPlugins) {
            if (!jsPlugin.isInherit()) {
                selfScriptIds.add(jsPlugin.getFpk());
            }
        }
        //移动端
        if (rootAp instanceof BillFormAp) {
            BillFormAp billFormAp = (BillFormAp)rootAp;
            FormMetadata mobMeta = billFormAp.getMobMeta();
            getItemJsScriptIds(mobMeta, selfScriptIds);
            //列表页面插件
            FormMetadata listMeta = billFormAp.getListMeta();
            getItemJsScriptIds(listMeta, selfScriptIds);
            //移动端列表页面插件
            FormMetadata mobListMeta = billFormAp.getMobListMeta();
            getItemJsScriptIds(mobListMeta, selfScriptIds);
        }
        return selfScriptIds;
    }

    /**
     * Skips metadata that is null, has no items, or whose first item is not a FormAp. Only that
     * first item is treated as the root whose JS plugins are collected.
     */
    private static void getItemJsScriptIds(FormMetadata itemMeta, List<String> selfScriptIds) {
        if (itemMeta == null || itemMeta.getItems() == null || itemMeta.getItems().size() <= 0 || !(itemMeta.getItems().get(0) instanceof FormAp)) {
            return;
        }
        FormAp itemRootAp = (FormAp)itemMeta.getItems().get(0);
        if (itemRootAp.getJsPlugins() != null) {
            List<Plugin> jsPlugins = itemRootAp.getJsPlugins();
            for (Plugin jsPlugin : jsPlugins) {
                if (!jsPlugin.isInherit()) {
                    selfScriptIds.add(jsPlugin.getFpk());
                }
            }
        }
    }

    private Set<Long> queryReferenceId(String formId) {
        // Collects the ids of the kf_reference rows whose resourceid matches the form id. The set
        // removes duplicates and is empty when no rows match.
        Set<Long> ids = new HashSet<>(10);
        QFilter qFilter = new QFilter("resourceid", "=", formId);
        ORM orm = ORM.create();
        DynamicObjectCollection cols = orm.query("kf_reference", "id", new QFilter[] {qFilter});
        for (int i = 0; i < cols.size(); i++) {
            DynamicObject obj = cols.get(i);
            ids.add(obj.getLong("id"));
        }
        return ids;
    }

    /*
     * 获取所有引用该业务模型的表单标识
     */
    private Set<String> getRefFormNumbers(String number) {
        // A blank number yields an empty set, which lets the delete guard pass.
        if (StringUtils.isBlank(number)) {
            return new HashSet<>();
        }
        IDataEntityType refObjectType = OrmUtils.getDataEntityType(ObjectTypeRef.class);
        // The inequality excludes rows where a form refers to itself, so a form's own fields never
        // block its deletion.
        String sql =
                "select fObjectTypeId,fFieldName from %s where fRefObjectTypeId = ? and fObjectTypeId != fRefObjectTypeId";
        sql = String.format(sql, refObjectType.getAlias());
        Object[] params = new Object[] {number};
        // Rows are collected as (form number, field name) tuples in a set, so repeated pairs
        // collapse to one candidate.
        Set<Tuple<String, String>> formNumbers = DB.query(DBRoute.meta, sql, params, rs -> {
            Set<Tuple<String, String>> list = new HashSet<>();
            try {
                while (rs.next()) {
                    String formNumber = rs.getString("fObjectTypeId");
                    String fieldName = rs.getString("fFieldName");
                    Tuple<String, String> tuple = new Tuple<String, String>(formNumber, fieldName);
                    list.add(tuple);
                }
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL,
                    String.format("Error:%s", e.getMessage()));
            }
            return list;
        });
        // Each candidate is rechecked against current entity metadata. For example, the row
        // (formA, fcustomer) is kept only if formA has a field with alias fcustomer whose complex
        // type is named number. Only the form numbers survive into the result.
        return formNumbers.stream()
                .filter(d -> existRefRelation(number, d.item1, d.item2))
                .map(d -> d.item1)
                .collect(Collectors.toSet());
    }

    /**
     * Matches the field by its alias, which is the stored column name, not by its key. Blank
     * inputs and non-complex fields return false.
     */
    private boolean existRefRelation(String bdFormNumber, String formNumber, String fieldName) {
        if (StringUtils.isBlank(formNumber) || StringUtils.isBlank(fieldName)) {
            return false;
        }
        //获取数据实体
        MainEntityType type = EntityMetadataCache.getDataEntityType(formNumber);
        Optional<IDataEntityProperty> prop = type.getAllFields().values().stream()
                .filter(p -> fieldName.equals(p.getAlias()))
                .findFirst();
        if (!prop.isPresent()) {
            return false;
        }
        IDataEntityProperty field = prop.get();
        if (!(field instanceof DynamicComplexProperty)) {
            return false;
        }
        String tRefBdFormNumber = ((DynamicComplexProperty)field).getComplexType().getName();
        return StringUtils.equals(bdFormNumber, tRefBdFormNumber);
    }

    /**
     * Looks for any other design row whose FENTITYID is this id and whose own FID differs.
     * PrintModel rows are excluded so that print layouts do not count. The result is true when
     * isNullRow reports the query as not empty.
     */
    private boolean isLayoutUsed(String id, IDataEntityType type) {
        String sql = String.format(
                "select t.FID from %s t where FENTITYID = ? and t.FID <> t.FENTITYID and t.FMODELTYPE <> ? ",
                type.getAlias());
        SqlParameter[] params = {new SqlParameter(":FENTITYID", Types.VARCHAR, id),
                new SqlParameter(":FMODELTYPE", Types.VARCHAR, "PrintModel")};
        return isNullRow(sql, params) == false;
    }

    private String readEntityId(String id) {
        // 只读取实体id
        String sql = String.format("select FENTITYID from %s where FID = ? ", "T_META_FORMDESIGN");
        SqlParameter[] params = {new SqlParameter(":FID", Types.VARCHAR, id)};
        // Reads only the first matching row. SQLExceptions are rewrapped as KDException with the
        // SQL error code.
        String entityId = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String sRet = null;
                try {
                    if (rs.next()) {
                        sRet = rs.getString("FENTITYID");
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL,
                        String.format("Error:%s", e.getMessage()));
                }
                return sRet;
            }
        });
        // Blank or missing entity ids are normalised to an empty string, so callers can compare
        // without a null check.
        if (StringUtils.isBlank(entityId)) {
            entityId = "";
        }
        return entityId;
    }

    private String queryAppIdByFormId(String formId) {
        String sql = "select Fbizappid from T_META_FORMDESIGN where FID = ? ";
        SqlParameter[] params = {new SqlParameter(":FFORMID", Types.VARCHAR, formId)};
        // Returns null when no design row matches, which is then passed on to the permission
        // service as it stands.
        return DB.query(DBRoute.meta, sql, params, rs -> {
            if (rs.next()) {
                return rs.getString("Fbizappid");
            }
            return null;
        });
    }

    /*
     * 是否是主实体表单
     */
    private boolean isMainEntityForm(String id) {
        // True only when the row exists, FTYPE is not "2" and FENTITYID equals the id. For
        // example, FID X with FENTITYID X and FTYPE "0" gives true, while FTYPE "2" or FENTITYID Y
        // gives false.
        String sql = "select FENTITYID, FTYPE from T_META_FORMDESIGN where FID = ? ";
        SqlParameter[] params = { new SqlParameter(":FID", Types.VARCHAR, id)};
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                try {
                    if (rs.next()) {
                        if (!"2".equals(rs.getString("FTYPE"))
                                && StringUtils.equals(id, rs.getString("FENTITYID"))) {
                            return true;
                        }
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL,
                        String.format("Error:%s", e.getMessage()));
                }
                return false;
            }
        });
    }

    @Override
    protected AbstractMetadata readBaseMetadata(AbstractMetadata metadata) {
        MetadataReader reader = new MetadataReader();
        // 开发类型为2的表单不填充扩展
        boolean isOriForm = !"2".equals(metadata.getDevType());
        // Extensions are filled into the parent only when this metadata's dev type is not "2".
        reader.setFillExtends(isOriForm);
        return reader.readMeta(metadata.getParentId(),
            metadata.getDesingerMetaType(), false, true);
    }

    @Override
    protected boolean isBatchSaveDesignMetas() {
        // Uses an exact class comparison, so any subclass returns false unless it overrides this
        // method.
        return this.getClass() == MetadataWriter.class;
    }

}
