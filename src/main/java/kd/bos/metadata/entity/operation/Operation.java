/*
 * Holds the design-time setup of one operation (type, validations, plugins, parameter, messages,
 * refresh fields, flags, permission item and business rules) and turns it into plain maps for
 * runtime form and entity metadata. createEntityOperate is the main path. It asks each validation,
 * the parameter and each enabled business rule to build its own runtime piece, copies enabled
 * plugins into runtime plugin objects, and maps refresh field ids to field keys through the given
 * EntityMetadata. endInit sorts the plugins by row key once initialization ends. The static
 * getOperationTypes methods merge operation type descriptions from a bundled XML resource with
 * rows from the T_BAS_Operation table.
 */
package kd.bos.metadata.entity.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.validation.Validation;
import kd.bos.metadata.form.rule.FieldId;
import kd.bos.metadata.perm.PermissionItem;
import kd.sdk.annotation.SdkPublic;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Class Description：操作<br>
 * 包含操作参数、校验、插件、权限项及业务规则等配置
 */
@SdkPublic
public class Operation extends AbstractElement implements ISupportInitialize 
{
	private static final Log log = LogFactory.getLog(Operation.class);
	private static final String OPERATION_TYPE = "OperationType";
	private static final String MODEL_TYPE="ModelType";
    /**
     * Raw operation type string; createFormOperate and createEntityOperate copy it to the "type"
     * entry without checking it.
     */
    private String OperationType;
    private List<Validation> validations ;
    private List<Plugin> plugins ;
    private OperationParameter parameter;
    private LocaleString confirmMsg;
    private LocaleString successMsg;
    private List<FieldId> refreshFields;
    private boolean logEnable; 
    private boolean opMessageEnable;
    private boolean saveAndSubmit;
    private PermissionItem permissionItem;
    /**
     * Explicit permission item id; while it is null, getPermissionItemId falls back to
     * permissionItem and stores what it finds here.
     */
    private String permissionItemId;
    private List<OpBizRuleElement> opBizRules;
    /**
     * Every collection starts empty so createEntityOperate and endInit can iterate without null
     * checks; parameter, confirmMsg and successMsg stay null until set.
     */
    public Operation(){
    	this.validations = new ArrayList<Validation>();
    	this.plugins =  new ArrayList<Plugin>();
    	this.refreshFields = new ArrayList<FieldId>();
    	this.permissionItem = new PermissionItem();
    	opBizRules = new ArrayList<>();
    }
    @SimplePropertyAttribute
    public String getOperationType() {
        return this.OperationType;
    }

    public void setOperationType(String operationType) {
        this.OperationType = operationType;
    }

    @ComplexPropertyAttribute
    public OperationParameter getParameter() {
        return this.parameter;
    }

    public void setParameter(OperationParameter parameter) {
        this.parameter = parameter;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Validation.class)
    public List<Validation> getValidations() {
        return this.validations;
    }

    public void setValidations(List<Validation> validations) {
        this.validations = validations;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
    public List<Plugin> getPlugins() {
        return this.plugins;
    }

    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }
    
    /**
     * 权限项id<br>
     * 未设置时取权限项中的id
     * @return
     */
    @SimplePropertyAttribute
    public String getPermissionItemId() {
		// An explicit id wins; otherwise the item's id is copied into permissionItemId, so later
		// calls return that stored value even if permissionItem changes. A null item id leaves the
		// field null, so the next call asks the item again.
		if (permissionItemId != null)
			return permissionItemId;
		if (permissionItem != null) {
			permissionItemId = permissionItem.getItemId();
			return permissionItem.getItemId();
		}
		return null;
	}
	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}
	

    /**
     * 权限项
     * @return
     */
    @Deprecated
    @ComplexPropertyAttribute
    public PermissionItem getPermissionItem() {
        return this.permissionItem;
    }

    /**
     * Replacing the item does not clear permissionItemId, so an id already stored or cached still
     * takes priority over the new item.
     */
    public void setPermissionItem(PermissionItem permissionItems) {
        this.permissionItem = permissionItems;
    }

    /**
     * 创建表单操作列表，以便表单元数据包含操作信息
     * @return 表单操作列表
     */
    public Map<String, Object> createFormOperate() {
        // Only the key and type go into the form-level map, for example {"key": "save", "type":
        // "save"}; validations, plugins and parameters appear only in the entity-level map.
        Map<String, Object> op = new HashMap<String, Object>();
        op.put("key", getKey());
        op.put("type", getOperationType());
        return op;
    }

    
    /**
     * 创建实体操作列表，以便实体元数据包含操作信息
     * @return 实体操作列表
     */
    public Map<String, Object> createEntityOperate(EntityMetadata metadata) {
        Map<String, Object> op = new HashMap<String, Object>();
        op.put("key", getKey());
        op.put("type", getOperationType());
        op.put("name", getName());
        // 处理校验列表
        List<Map<String, Object>> validates = new ArrayList<Map<String, Object>>(10);
        // Each validation builds its own map against the metadata; an empty list still yields an
        // empty "validations" entry.
        for (Validation v : this.validations) {
            validates.add(v.createValidate(metadata));
        }
        op.put("validations", validates);
        // 处理操作插件列表
        List<kd.bos.entity.plugin.Plugin> plugins = new ArrayList<kd.bos.entity.plugin.Plugin>();
        kd.bos.entity.plugin.Plugin pl = null;
        for (Plugin p : this.plugins) {
            // Disabled plugins are dropped, and only class name and type are copied, so any other
            // plugin settings do not reach runtime metadata.
            if (!p.isEnabled()) {
                continue;
            }
            pl = new kd.bos.entity.plugin.Plugin();
            pl.setClassName(p.getClassName());
            pl.setType(p.getType());
            plugins.add(pl);
        }
        op.put("plugins", plugins);
        // 处理操作参数
        if (parameter != null) {
            Object para = parameter.createEntityOperateParameter(metadata);
            if (para != null) {
                op.put("parameter", para);
            }
        }
        // "opbiz" appears only when at least one rule is configured; if every rule is disabled it
        // is present but empty.
        if (!opBizRules.isEmpty()) {
            List<String> metas = new ArrayList<>();
            for (OpBizRuleElement rule : opBizRules) {
                if (rule.isEnable()) {
                    metas.add(rule.buildRuntimeMetadata());
                }
            }
            op.put("opbiz", metas);
        }
        // 处理确认信息
        op.put("confirmMsg", confirmMsg);
        // 处理成功信息
        op.put("successMsg", successMsg);
        // 处理刷新字段
        op.put("refreshFields", buildRunTimeRefreshFields(metadata));
        //日志记录
        op.put("logEnable", logEnable);
        //消息提醒
        op.put("opMessageEnable", opMessageEnable);
        //保存并提交
        op.put("saveAndSubmit", saveAndSubmit);
        return op;

    }

    @Deprecated
    public static Map<String, Map<String, Object>> getOperationTypesMap() {
    	Map<String, Map<String, Object>> operateTypeMaps = null;
        if (operateTypeMaps != null)
        {
            return operateTypeMaps;
        }
        // Entries are indexed by their OperationType value; when two entries share a type, the
        // later one replaces the earlier, so a database row overrides an XML entry with the same
        // type.
        List<Map<String, Object>> operateTypes = getOperationTypes();
		operateTypeMaps = new HashMap<String, Map<String, Object>>(operateTypes.size());
        for(Map<String,Object> opType : operateTypes){
        	operateTypeMaps.put((String)opType.get(OPERATION_TYPE), opType);
        }
        return operateTypeMaps;
    }

    @Deprecated
    public static List<Map<String, Object>> getOperationTypes() {
    	List<Map<String, Object>> operateTypes = null;
        if (operateTypes != null)
        {
            return operateTypes;
        }

        // XML entries are added first and database rows after them, which fixes the order callers
        // see and which entry wins in getOperationTypesMap.
        operateTypes = new ArrayList<Map<String, Object>>();
        SAXReader reader = new SAXReader();
        Document document = null;
       
        // The resource is read as UTF-8, and each child of the root becomes one map of six text
        // entries; a missing child element gives a null value.
        try(InputStream is = Operation.class.getResourceAsStream("/OperationType.xml");){
            document = reader.read(new InputStreamReader(is, "UTF-8"));
            Element root = document.getRootElement();
            Iterator<Element> iterator = root.elementIterator();
            Map<String, Object> op;
            while (iterator.hasNext())
            {
                Element element = iterator.next();
                op = new HashMap<>();
                op.put("Id", element.elementText("Id"));
                op.put("Key", element.elementText("Key"));
                op.put("Name", element.elementText("Name"));
                op.put(OPERATION_TYPE, element.elementText(OPERATION_TYPE));
                op.put("WebApi", element.elementText("WebApi"));
                op.put(MODEL_TYPE,element.elementText(MODEL_TYPE));
                operateTypes.add(op);
            }
        }catch(DocumentException | IOException e){
        	log.error(e);
        	throw new KDException(e,
                    BosErrorCode.bOS, ResManager.loadKDString("操作类型元数据加载失败！","Operation_0","bos-metadata",new Object[0]));
        }
        SqlParameter[] sqlParas = new SqlParameter[0];
        // Database rows carry no "WebApi" entry, and their "Id" is a Long while XML ids are
        // Strings, so consumers must not assume one type for either key.
        List<Map<String, Object>> list = DB.query(DBRoute.meta,
                "select FID, FKEY, FNAME, FOPERATIONTYPE, FTYPE, FMODELTYPE from T_BAS_Operation", sqlParas,
                new ResultSetHandler<List<Map<String, Object>>>() {
                    @Override
                    public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
                        List<Map<String, Object>> list = new ArrayList<>(10);
                        Map<String, Object> op;

                        while (rs.next()) {
                            op = new HashMap<>();
                            op.put("Id", rs.getLong("FID"));
                            op.put("Key", rs.getString("FKEY"));
                            op.put("Name", rs.getString("FNAME"));
                            op.put(OPERATION_TYPE, rs.getString("FOPERATIONTYPE"));
                            op.put(MODEL_TYPE, rs.getString("FMODELTYPE"));
                            list.add(op);
                        }

                        return list;
                    }
                });
        operateTypes.addAll(list);
        return operateTypes;
    }




	/**
     *
     * 刷新的字段列表
     *
     * @return
     */
    @CollectionPropertyAttribute(collectionItemPropertyType = FieldId.class)
    public List<FieldId> getRefreshFields(){
        return refreshFields;
    }

    public void setRefreshFields(List<FieldId> refreshFields) {
        this.refreshFields = refreshFields;
    }

    /**
     * Each configured id is looked up in the metadata; a found field is replaced by a FieldId
     * holding its key, and an unknown id is passed through unchanged. For example, ids [a1, zz]
     * where a1 is field "billno" give [billno, zz].
     */
    private List<FieldId> buildRunTimeRefreshFields(EntityMetadata metadata){
        List<FieldId> runtimeFieldIds = new ArrayList<FieldId>();
        Field<?> temp = null;
        for (FieldId f: refreshFields){
            temp = metadata.getFieldById(f.getId());
            runtimeFieldIds.add(temp == null?f:new FieldId(temp.getKey()));
        }
        return runtimeFieldIds;
    }

    @SimplePropertyAttribute
    public LocaleString getConfirmMsg() {
        return this.confirmMsg;
    }

    public void setConfirmMsg(LocaleString confirmMsg) {
        this.confirmMsg = confirmMsg;
    }

    @SimplePropertyAttribute
    public LocaleString getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(LocaleString successMsg) {
        this.successMsg = successMsg;
    }

    @SimplePropertyAttribute(name="LogEnable")
    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    @SimplePropertyAttribute(name="OpMessageEnable")
    public boolean isOpMessageEnable() {
        return opMessageEnable;
    }

    public void setOpMessageEnable(boolean opMessageEnable) {
        this.opMessageEnable = opMessageEnable;
    }

    @SimplePropertyAttribute(name="SaveAndSubmit")
    public boolean isSaveAndSubmit() {
        return saveAndSubmit;
    }

    public void setSaveAndSubmit(boolean saveAndSubmit) {
        this.saveAndSubmit = saveAndSubmit;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = OpBizRuleElement.class)
    public List<OpBizRuleElement> getOpBizRules() {
        return opBizRules;
    }

    public void setOpBizRules(List<OpBizRuleElement> opBizRules) {
        this.opBizRules = opBizRules;
    }

    @Override
    public void endInit() {
        super.endInit();
        // Plugins are put in ascending row-key order after base initialization, so row keys 3, 1,
        // 2 end up as 1, 2, 3; createEntityOperate emits them in this order.
        this.plugins.sort(new Comparator<Plugin>() {
            @Override
            public int compare(Plugin o1, Plugin o2){
                return o1.getRowKey() - o2.getRowKey();
            }
        });
    }
}
