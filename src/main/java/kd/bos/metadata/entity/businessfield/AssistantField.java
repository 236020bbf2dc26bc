/*
 * Describes a field that references assistant data. It always targets one fixed base entity and
 * carries a type id, a parent field id, a type number and a cloud number. During property building
 * the type id is copied to an AssistantProp; if that id is absent from t_bas_assistantdata, it is
 * looked up again by cloud number and then by type number. A parent link between two such fields
 * is expressed through asstParentId, which drives the server editor's control property and is
 * remapped when item ids are reset.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.AssistantEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AssistantField extends BasedataField {

	private static final String ASSISTANT_ENTITY_ID = "b649c83f00000aac";
	
	private static final String ENTITY_ASSISTANT_GROUP = "bos_assistantdatagroup";
	
	/**
	 * 辅助资料类型id
	 */
	private String asstTypeId;
	
	/**
     * 父级辅助资料id
     */
	private String asstParentId;
	
	private String asstTypeNumber;
	
	private String asstCloudNumber;

	@SimplePropertyAttribute
    public String getAsstParentId() {
        return asstParentId;
    }

    public void setAsstParentId(String asstParentId) {
        this.asstParentId = asstParentId;
    }

	
	@SimplePropertyAttribute
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String typeId) {
		this.asstTypeId = typeId;
	}
	
	@SimplePropertyAttribute
	public String getAsstTypeNumber() {
		return asstTypeNumber;
	}

	public void setAsstTypeNumber(String asstTypeNumber) {
		this.asstTypeNumber = asstTypeNumber;
	}
	
	@SimplePropertyAttribute
	public String getAsstCloudNumber() {
		return asstCloudNumber;
	}

	public void setAsstCloudNumber(String asstCloudNumber) {
		this.asstCloudNumber = asstCloudNumber;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    protected AssistantEdit createServerEditor() {
		AssistantEdit assistantEdit = new AssistantEdit();
        // A parent field found by asstParentId becomes the editor's control property under its
        // lowercase key, and its id is passed on as the parent.
        Field<?> fld = entityMetadata.getFieldById(asstParentId);
        if (fld != null) {
        	assistantEdit.setControlPropName(fld.getKey().toLowerCase());
        	assistantEdit.setParentAsstId(asstParentId);
        }
        if (entityMetadata != null) {
        	// Marks the editor as a parent when some other assistant field of the entity names
        	// this field's id as its parent.
        	assistantEdit.setParentAsst(isParentAssistant(entityMetadata.getItems()));
        }
        return assistantEdit;
    }
	
    /**
     * 是否为父级辅助资料控件
     * 
     * @return boolean
     */
    private boolean isParentAssistant(List<EntityItem<?>> entityList) {
    	// Linear scan over all entity items; the first AssistantField whose asstParentId equals
    	// this id ends it with true.
    	for(EntityItem<?> entity : entityList) {
    		if(entity instanceof AssistantField && StringUtils.equals(this.getId(), ((AssistantField) entity).getAsstParentId())) {
    			return true;
    		}
    	}
		return false;
    }
    
    @Override
    protected void setServerEditorProperties(FieldEdit editor) {
    	super.setServerEditorProperties(editor);
    	AssistantEdit assEdit = (AssistantEdit)editor;
    	assEdit.setDisplayProp(this.getDisplayProp());
    }

	
	/**
	 * 创建动态属性
	 * 
	 * @return AssistantProp
	 */
	@Override
	protected AssistantProp createDynamicProperty() {
		AssistantProp asstProp = new AssistantProp();
		// The base entity id is fixed on both the property and the field itself, and
		// getBaseEntityId ignores any other stored value.
		asstProp.setBaseEntityId(ASSISTANT_ENTITY_ID);
		this.setBaseEntityId(ASSISTANT_ENTITY_ID);
		return asstProp;
	}
	
	@Override
	public String getBaseEntityId() {
		return ASSISTANT_ENTITY_ID;
	}
	
	@Override
	protected void setDynamicProperty(BasedataProp prop) {
		super.setDynamicProperty(prop);
		String name = prop.getDisplayName().getDefaultItem();
		// 辅助基础资料允许不设定类型，但不允许报错
		if (asstTypeId != null) {
			AssistantProp asstProp = (AssistantProp) prop;
			asstProp.setAsstTypeId(asstTypeId);
			asstProp.setAsstParentId(asstParentId);
			asstProp.setAsstCloudNumber(asstCloudNumber);
			asstProp.setAsstTypeNumber(asstTypeNumber);
			resetTypeId(asstProp);
			prop.setDbIgnore(true);
		} else {
			addBuildError(
					ErrorInfo.LEVEL_ERROR,
					"asstTypeId",
					String.format(
							ResManager
									.loadKDString(
											"“%s”关联的“辅助资料类型”不能为空。",
											"AssistantField_0",
											"bos-metadata"), name));
		}
	}
	
	/**
	 * 辅助资料类型ID在库中不存在时，根据云编码和类型编码重新获取对应的ID
	 * 
	 * @param asstProp
	 */
	private void resetTypeId(AssistantProp asstProp){
		try {
			SqlBuilder builder = new SqlBuilder();
			builder.append("select top 1 fid from t_bas_assistantdata where ");
			// Long.valueOf throws for a non-numeric type id; the outer catch swallows that and any
			// query failure, leaving the copied type id in place.
			builder.append("fid = ?",Long.valueOf(this.asstTypeId));
			DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.basedata, builder);
			try {
				//辅助资料类型id在库中不存在，且元数据增加了云和类型编码没有根据云和类型编码获取到对应的ID
				if (!ds.hasNext() && this.asstCloudNumber != null && this.asstTypeNumber != null) {
					String cloudId = getCloudId();
					String typeId = getTypeId(cloudId);
					if(StringUtils.isNotBlank(typeId)){
						asstProp.setAsstTypeId(typeId);
					}
				}
			} finally {
				if (ds != null)
					ds.close();
			}
		}
		catch (Exception e) {
			
		}
	}
	
	private String getTypeId(String cloudId) {
		// A blank type number or cloud id returns an empty string before any query is built.
		if (StringUtils.isBlank(asstTypeNumber) || StringUtils.isBlank(cloudId))
			return "";
		SqlBuilder builder = new SqlBuilder();
		builder.append("select top 1 fid from t_bas_assistantdata where ");
		builder.append("fnumber = ?", asstTypeNumber).append(" and ");
		// The match needs both the type number and the cloud id, and the first row's fid is
		// returned from the basedata route.
		builder.append("fbizcloudid = ?",cloudId);
		DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.basedata, builder);
		try {
			if (!ds.hasNext())
				return "";
			return ds.next().getString("fid");
		} finally {
			if (ds != null)
				ds.close();
		}
	}
	
	private String getCloudId() {
		// 如果云编码为空，则返回空字符串
		if (StringUtils.isBlank(asstCloudNumber))
			return "";
		SqlBuilder builder = new SqlBuilder();
		// The upgrade strategy comes from the entity's build context when both exist and otherwise
		// stays null when passed to UpgradeHelper, which chooses the bizcloud table queried on the
		// meta route.
		UpgradeStrategy upgradeStrategy = null;
		if (this.entityMetadata != null) {
			MetaBuildContext context = this.entityMetadata.getBuildContext();
			if (context != null)
				upgradeStrategy = context.getUpgradeStrategy();
		}

		String tableName = UpgradeHelper.getTableName("t_meta_bizcloud", upgradeStrategy);
		builder.append(String.format("select top 1 fid from %s where ", tableName));
		builder.append("fnumber = ?", asstCloudNumber);
		DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.meta, builder);
		try {
			if (!ds.hasNext())
				return "";
			return ds.next().getString("fid");
		} finally {
			if (ds != null)
				ds.close();
		}
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		ctlRet.put("type", "basedata");
		// Flags are written only when they differ from their defaults: ln only when true, al and
		// cl only when false, emptytip only when non-blank.
		if (this.isLableHyperlink()) {
			ctlRet.put("ln", this.isLableHyperlink());
		}
		ctlRet.put("ei", "bos_assistantdata_detail");
		if (StringUtils.isNotBlank(this.getEmptyText())) {
			ctlRet.put("emptytip", this.getEmptyText());
		}
		if (!isAllowAutoList()) {
			ctlRet.put("al", this.isAllowAutoList());
		}
		if (!this.isCacheLookUpList()) {
			ctlRet.put("cl", this.isCacheLookUpList());
		}
		return ctlRet;
	}
	
	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
		// Same remap rule as the base ids: the parent id is replaced only when idMap has an entry
		// for it.
		String newid = idMap.get(this.getAsstParentId());
		if (newid != null) {
			this.setAsstParentId(newid);
		}
	}
}
