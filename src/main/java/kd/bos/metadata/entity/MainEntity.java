/*
 * Holds the design-time configuration of a main data entity: its operations, permission items,
 * permission control and dimension, network-control operations, generic extension plugins,
 * business control, main organization field and user option, each exposed through a
 * property-annotated getter. registerProperties copies the display name and user option onto the
 * runtime MainEntityType and resolves the stored main-org and version-control field ids into field
 * keys. buildPermissionMetas and buildPublishAppMetas turn the permission configuration into
 * metadata rows with freshly generated ids. The createEntityTree family renders the entity and its
 * items as nested maps, optionally led by a sequence column.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.businessfield.IRefBillField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.operation.OperationsConfig;
import kd.bos.metadata.form.genericext.GenericExtPlugin;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.perm.PermissionItem;
import kd.sdk.annotation.SdkPublic;

/**
 * 数据实体定义<br>
 * 
 * 业务相关属性配置
 */
@SdkPublic
public class MainEntity extends Entity<DynamicProperty, MainEntityType>
{


	@Override
	public MainEntityType buildDataEntityType() {
		return super.buildDataEntityType();
	}

	/**
	 * Map keys shared by the three tree builders. BOS_METADATA is the resource project passed to
	 * ResManager when loading the localized name of the sequence column.
	 */
	private static final String CREATR_TYPE = "CreateType";
	private static final String BOS_METADATA = "bos-metadata";
	private static final String COMPARE_GROUPID = "compareGroupId";
	private static final String IS_MULTI = "IsMulti";
	private static final String CUSTOM = "Custom";
	private static final String SEQ_TYPE = "SeqType";
	private static final String ITEMS = "Items";
	/**
	 * 实体中操作
	 */
	private List<Operation> operations = new ArrayList<>();

	/**
	 * Unlike the list fields, this has no initializer, so getOperationsConfig returns null until
	 * the setter is called.
	 */
	private OperationsConfig operationsConfig;

	/**
	 * 主键Id
	 */
	private String pkId;
	/**
	 * 主键类型
	 */
	private int pkType = 1;

	/**
	 * 权限项
	 */
	private List<PermissionItem> permissionItems = new ArrayList<>();
	
	/**
	 * 跨网工控配置
	 */
	private List<NetCtrlOperation> networkControl = new ArrayList<>();
	
	/**
	 * 通用扩展插件
	 */
	private List<GenericExtPlugin> genericExtPlugins = new ArrayList<>();

	/**
	 * 业务控制
	 */
	private BusinessControl businessControl = new BusinessControl();
	
	/**
	 * 用户选项
	 */
	private String userOption;
	
	/**
	 * 主组织字段Id
	 */
	private String mainOrg;
	
	/**
	 * 是否模板
	 */
	private boolean template;

	/**
	 * 权限控制
	 */
	private PermissionControl permissionControl;

	/**
	 * 维度定义
	 */
	private PermissionDimension permissionDimension;

	@ComplexPropertyAttribute
	public PermissionControl getPermissionControl() {
		return permissionControl;
	}

	public void setPermissionControl(PermissionControl permissionControl) {
		this.permissionControl = permissionControl;
	}
	@ComplexPropertyAttribute
	public PermissionDimension getPermissionDimension() {
		return permissionDimension;
	}

	public void setPermissionDimension(PermissionDimension permissionDimension) {
		this.permissionDimension = permissionDimension;
	}

	@SimplePropertyAttribute (name="Template")
	public boolean isTemplate() {
		return template;
	}
	
	public void setTemplate(boolean template) {
		this.template = template;
	}
	
	/**
	 * Starts as a fresh BusinessControl, so the getter returns null only if null is passed to the
	 * setter.
	 */
	@ComplexPropertyAttribute
	public BusinessControl getBusinessControl() {
		return businessControl;
	}

	public void setBusinessControl(BusinessControl businessControl) {
		this.businessControl = businessControl;
	}

    /**
     * The declared default of 1 matches the initializer of pkType.
     */
    @SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public int getPkType() {
		return pkType;
	}

	public void setPkType(int pkType) {
		this.pkType = pkType;
	}
	
	/**
	 * 获取操作
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = Operation.class)
	public List<Operation> getOperations() {
		// Returns the live list, not a copy; with no setter, operations are added or removed
		// through this list.
		return this.operations;
	}
	
	/**
	 * 设置/获取用户选项
	 */
	@SimplePropertyAttribute
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	/**
	 * 设置/获取主组织字段Id
	 */
	@SimplePropertyAttribute(name = "MainOrg")
	public String getMainOrg() {
		return mainOrg;
	}
	
	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}

	@Override
	protected MainEntityType createDataEntityType()
	{
		// Returns a new, empty MainEntityType on every call.
		return new MainEntityType();
	}

	/**
	 * @return the pkId
	 */
	@SimplePropertyAttribute(isPrimaryKey = true)
    public String getPkId() {
		// A null, empty or whitespace-only id is replaced by a new Uuid16 and stored, so this
		// getter has a side effect and later calls return the same value; after setPkId(null), the
		// next read generates a different id.
		if(StringUtils.isBlank(pkId))
			pkId = Uuid16.create().toString();
		return pkId;
	}

	/**
	 * @param pkId
	 *            the pkId to set
	 */
	public void setPkId(String pkId)
	{
		this.pkId = pkId;
	}

	@Override
	@SimplePropertyAttribute
	public String getId()
	{
		// The value comes from the base class; the override only attaches the
		// SimplePropertyAttribute.
		return super.getId();
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = PermissionItem.class)
	public List<PermissionItem> getPermissionItems()
	{
		return permissionItems;
	}

	/**
	 * 获取权限项
	 * 
	 * @param itemId
	 *            权限项Id
	 * @return 权限项，找不到时返回null
	 */
	public PermissionItem getPermissionItem(String itemId)
	{
		// Linear scan where the first match wins if item ids repeat and null is returned if none
		// match. Each item must have a non-null item id, because equals is called on it.
		for (PermissionItem item : this.getPermissionItems())
		{
			if (item.getItemId().equals(itemId))
				return item;
		}
		return null;
	}
	
	/**
	 * 注册实体类型属性
	 */
	@Override
	protected void registerProperties(MainEntityType dt) {
		super.registerProperties(dt);
		
		//显示名称
		dt.setDisplayName(getName());
		
		//用户选项
		if (getUserOption() != null) {
			// Only a non-null user option is copied, so a null leaves whatever the runtime type
			// already holds.
			dt.setUserOption(getUserOption());
		}
		
		//主组织字段
		String mainOrgId = getMainOrg();
		// MainOrg stores a field id, but the runtime type wants the field key. For example,
		// mainOrg "f1" with an item whose id is "f1" and key "org" gives dt.setMainOrg("org"). If
		// no item matches, the main org is left unset.
		if (StringUtils.isNotBlank(mainOrgId)) {
			for (EntityItem<?> item : getItems()) {
				if (item.getId().equals(mainOrgId)) {
					dt.setMainOrg(item.getKey());
					break;
				}
			}
		}
		//继承路径
		dt.setInheritPath(this.entityMetadata.getInheritPath());
        //版本
        if(getCustomProperties()!=null)
        {
            // The VersionControl custom property also holds a field id and is resolved to a key
            // the same way. The comparison runs as versionControl.equals(item.getId()), so it
            // matches only when the stored value equals the id string.
            Object versionControl = getCustomProperties().get("VersionControl");
            if (versionControl != null)
            {
                for (EntityItem<?> item : getItems()) {
                    if (versionControl.equals(item.getId())) {
                        dt.setVersionControl(item.getKey());
                        break;
                    }
                }
            }
        }

	}
	
	public void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas, String runtimeVersion) {
		
	}
	
	/**
	 * 构建权限项
	 * 
	 * @return 权限项元数据
	 */
	public List<PermissionMeta> buildPermissionMetas()
	{
		// All ids are generated in one batch sized to the item list and consumed in order through
		// i, so ids[i] belongs to the i-th item. For example, three items get ids[0], ids[1] and
		// ids[2], and each row carries this entity's id and key.
		List<PermissionMeta> metas = new ArrayList<>(this.permissionItems.size());
		String[] ids = DB.genStringIds("", this.permissionItems.size());
		int i = 0;
		for (PermissionItem item : this.permissionItems)
		{
			PermissionMeta permissionMeta = new PermissionMeta();
			permissionMeta.setPermItemId(item.getItemId());
			permissionMeta.setId(ids[i]);
			permissionMeta.setDEntityTypeId(this.getId());
			permissionMeta.setEntityTypeId(this.getKey());
			// A missing index becomes sequence 0, so an item with index null and one with index 0
			// sort alike.
			permissionMeta.setSeq(item.getIndex() == null ? 0 : item.getIndex());
			metas.add(permissionMeta);
			i++;
		}
		return metas;
	}
	
	/**
	 * 构建权限应用的应用
	 * @return 发布应用元数据
	 */
	public List<PublishAppMeta> buildPublishAppMetas(){
		// When there is no dimension or the publish-app text is blank, an empty mutable list is
		// returned rather than null.
		List<PublishAppMeta> metas = new ArrayList<>();
		if(permissionDimension != null){
			String apps = permissionDimension.getPublishApps();
			if(StringUtils.isNotBlank(apps)){
				// publishApps is parsed as a JSON array of app numbers, and each number yields one
				// PublishAppMeta keyed by this entity's key with its own generated id. For
				// example, the text ["app1","app2"] gives two metas and two single-id generator
				// calls.
				List<String> numbers = SerializationUtils.fromJsonString(apps, List.class);
				metas =  numbers.stream().map(number -> new PublishAppMeta(getKey(), number,
						DB.genStringIds("", 1)[0])).collect(Collectors.toList());
			}
		}
		return  metas;
	}


	/**
	 * 跨网工控配置
	 * 
	 * @return 跨网工控操作
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = NetCtrlOperation.class)
	public List<NetCtrlOperation> getNetworkControl() {
		return networkControl;
	}

	public void setNetworkControl(List<NetCtrlOperation> networkControl) {
		this.networkControl = networkControl;
	}

	/**
	 * 通用扩展插件
	 * 
	 * @return 通用扩展插件
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = GenericExtPlugin.class)
	public List<GenericExtPlugin> getGenericExtPlugins() {
		return genericExtPlugins;
	}

	public void setGenericExtPlugins(List<GenericExtPlugin> genericExtPlugins) {
		this.genericExtPlugins = genericExtPlugins;
	}
	
	/**
	 * Builds a root node holding the entity key, the caller's type, the name, CreateType 1 and an
	 * Items list of child nodes. isAllNode, level and isIncludeEntry are passed on to the items
	 * that accept them.
	 */
	public Map<String, Object> createEntityTree(String type, boolean isNeedSeq, boolean isAllNode,
			int level,boolean isIncludeEntry) {
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", getKey());
		node.put("Type", type);
		node.put("Name", this.getName().toString());
		node.put(CREATR_TYPE, 1);
		List<Map<String, Object>> nodeItems = new ArrayList<>();
		if (isNeedSeq) {
			Map<String, Object> col = new HashMap<>(5);
			col.put("Id", "fseq");
			col.put("Type", "ListColumnAp");
			col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA));
			col.put(CREATR_TYPE, 1);
			col.put(COMPARE_GROUPID, "1");
			col.put(IS_MULTI, false);
			col.put(CUSTOM, false);
			col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			// This flag is set only here, not on the sequence column built by createFieldsTree or
			// createFieldsTreeByKey.
			col.put("IsFieldPropAliasEmpty",true);
			nodeItems.add(col);
		}
		// Items is stored before the loop fills it; because the map holds the same list object,
		// the nodes added afterwards still appear in the result.
		node.put(ITEMS, nodeItems);
		for (EntityItem<?> item : this.getItems()) {
			// Checks run in this order, so an item that implements several of these interfaces
			// takes the first matching branch. Basedata and referenced-bill fields receive
			// isAllNode and level, child elements also receive isIncludeEntry, and all other items
			// add their plain nodes.
			if (item instanceof IBasedataField) {
				nodeItems.addAll(((IBasedataField) item).createEntityTreeNodes(isAllNode, level));
			} else if (item instanceof IRefBillField) {
				nodeItems.addAll(((IRefBillField) item).createEntityTreeNodes(isAllNode, level));
			} else if (item instanceof IChildElement) {
				nodeItems.addAll(((IChildElement) item).createEntityTreeNodes(isAllNode, level,isIncludeEntry));
			} else {
				nodeItems.addAll(item.createEntityTreeNodes());
			}
		}
		return node;

	}

	/**
	 * Same root node and optional sequence column as createEntityTree, but every item uses the
	 * no-argument createEntityTreeNodes, so no expansion options reach basedata, referenced-bill
	 * or child items.
	 */
	public Map<String, Object> createFieldsTree(String type, boolean isNeedSeq){
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", getKey());
		node.put("Type", type);
		node.put("Name", this.getName().toString());
		node.put(CREATR_TYPE, 1);
		List<Map<String, Object>> nodeItems = new ArrayList<>();
		if (isNeedSeq) {
			Map<String, Object> col = new HashMap<>(5);
			col.put("Id", "fseq");
			col.put("Type", "ListColumnAp");
			col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA));
			col.put(CREATR_TYPE, 1);
			col.put(COMPARE_GROUPID, "1");
			col.put(IS_MULTI, false);
			col.put(CUSTOM, false);
			col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			nodeItems.add(col);
		}
		node.put(ITEMS, nodeItems);
		for (EntityItem<?> item : this.getItems()) {
			nodeItems.addAll(item.createEntityTreeNodes());
		}
		return node;
	}

	/**
	 * Identical to createFieldsTree except that each item contributes through
	 * createEntityTreeNodesByKey.
	 */
	public Map<String, Object> createFieldsTreeByKey(String type, boolean isNeedSeq){
		Map<String, Object> node = new HashMap<>(4);
		node.put("Id", getKey());
		node.put("Type", type);
		node.put("Name", this.getName().toString());
		node.put(CREATR_TYPE, 1);
		List<Map<String, Object>> nodeItems = new ArrayList<>();
		if (isNeedSeq) {
			Map<String, Object> col = new HashMap<>(5);
			col.put("Id", "fseq");
			col.put("Type", "ListColumnAp");
			col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA));
			col.put(CREATR_TYPE, 1);
			col.put(COMPARE_GROUPID, "1");
			col.put(IS_MULTI, false);
			col.put(CUSTOM, false);
			col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			nodeItems.add(col);
		}
		node.put(ITEMS, nodeItems);
		for (EntityItem<?> item : this.getItems()) {
			nodeItems.addAll(item.createEntityTreeNodesByKey());
		}
		return node;
	}

	public void addRefPropTypes(Map<String, Set<String>> refObjectProps) {
	}
	@ComplexPropertyAttribute (name = "OperationsConfig")
	public OperationsConfig getOperationsConfig()
	{
		return operationsConfig;
	}
	public void setOperationsConfig(OperationsConfig operationsConfig)
	{
		this.operationsConfig = operationsConfig;
	}

}
