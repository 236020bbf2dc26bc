/*
 * Row shape for the form design table T_META_FORMDESIGN, routed through the sys.meta database key.
 * Only the getters that carry a SimplePropertyAttribute map to columns: id as primary key FID,
 * entity id, number, model type, master id, dev type and version. The remaining fields are plain
 * carried values with no column attribute: old key, table name, merge and runtime versions, parent
 * id, route key, business app and inherit path.
 */
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

@DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN",dbRouteKey = "sys.meta")
public class BuildFormDesignMeta  {

	private String id;
	private String number;
	private String modelType;
	private String masterId;
	private String devType;
	/**
	 * Starts as an empty string, so getTableName returns null only if null is set explicitly.
	 */
	private String tableName="";
	/**
	 * Primitive, so an unset version reads as 0.
	 */
	private long version;
	private String mergeVersion;
	private String runtimeVer;
	private String parentId;
	private String bizAppId;
	private String dbRouteKey;
	private String entityId;
	private String oldKey;
	private String inheritPath;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return this.id;
	}
 
	public void setId(String id) {
		this.id = id;
	}
	
	@SimplePropertyAttribute(alias = "FENTITYID", dbType = Types.VARCHAR)
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	
	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}
	
	@SimplePropertyAttribute(alias = "FNUMBER", dbType = Types.VARCHAR)
	public String getNumber() {
		return this.number;
	}


	public void setNumber(String number) {
		this.number = number;
	}
	
	@SimplePropertyAttribute(alias = "FMODELTYPE", dbType = Types.VARCHAR)
	public String getModelType() {
		return this.modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
	
	@SimplePropertyAttribute(alias = "FMasterId",dbType = Types.VARCHAR)
	public String getMasterId() {
		return this.masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}


	@SimplePropertyAttribute(alias = "FType",dbType = Types.CHAR)
    public String getDevType()
    {
		// A null, empty or whitespace dev type is replaced by 0 and written back to the field.
		// Reading it therefore also changes the object's state, and later reads return 0 directly.
		if (StringUtils.isBlank(devType)) {
			devType = "0"; // 默认为0
		}
        return this.devType;
    }
	
    public void setDevType(String devType)
    {
        this.devType = devType;
    }

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String formDbTableName) {
		this.tableName = formDbTableName;
	}
	
	@SimplePropertyAttribute(alias = "FVERSION", dbType = Types.BIGINT)
    public long getVersion()
    {
        return this.version;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

	public String getMergeVersion() {
		return mergeVersion;
	}

	public void setMergeVersion(String mergeVersion) {
		this.mergeVersion = mergeVersion;
	}

	public String getRuntimeVer() {
		return runtimeVer;
	}

	public void setRuntimeVer(String runtimeVer) {
		this.runtimeVer = runtimeVer;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDbRouteKey() {
		return dbRouteKey;
	}

	public void setDbRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	public String getBizAppId() {
		return bizAppId;
	}
	
	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

}
