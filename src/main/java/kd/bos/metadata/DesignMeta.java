/*
 * Persisted design record that adds model type, parent, inherit path, master id, dev type,
 * version, ISV, business app and a template flag to the base id, number and data text. Each field
 * maps to its column through its getter's attribute. AbstractMetadata reads these fields in
 * convertFromDesignMeta and fills them in setDesignMeta. deployMetadata marks the record as a
 * template when ModelCloudUtil reports its business app as a model cloud app.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.dao.ModelCloudUtil;
import kd.bos.script.annotations.KSMethod;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public abstract class DesignMeta extends AbstractDesignMeta {
    private String modelType;
    private String parentId;
    private String inheritPath;
    private String masterId;
    private String devType;
    /**
     * Primitive; AbstractMetadata.setDesignMeta sets it to the current time in milliseconds.
     */
    private long version;
    private String isv;
    /**
     * Defaults to 0, and its getter has no column attribute.
     */
    protected Integer subSysId=0;
    private String bizappId;
    private boolean isTemplate;
    
  
    public Integer getSubSysId() {
		return subSysId;
	}
	public void setSubSysId(Integer subSysId) {
		this.subSysId = subSysId;
	}
	@SimplePropertyAttribute(
    		alias = "FBizappID",dbType = java.sql.Types.VARCHAR)
    public String getBizappId() {
		return bizappId;
	}
	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}
	@SimplePropertyAttribute(
			alias = "FMODELTYPE", dbType = java.sql.Types.VARCHAR)
	public String getModelType() {
		return this.modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
	@SimplePropertyAttribute(
			alias = "FParentID",dbType = java.sql.Types.VARCHAR)
	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	@SimplePropertyAttribute(
			alias = "FMasterId",dbType = java.sql.Types.VARCHAR)
	public String getMasterId() {
		return this.masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	@SimplePropertyAttribute(
			alias = "FType",dbType = java.sql.Types.CHAR)
    public String getDevType()
    {
		// A blank dev type becomes 0 and is stored back in the field, so reading it changes the
		// record.
		if (StringUtils.isBlank(devType)) {
			devType = "0"; // 默认为0
		}
        return this.devType;
    }

    public void setDevType(String devType)
    {
        this.devType = devType;
    }
    @SimplePropertyAttribute(
            alias = "FVERSION", dbType = java.sql.Types.BIGINT)
    public long getVersion()
    {
        return this.version;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }
    @SimplePropertyAttribute(
            alias = "FInheritPath",dbType = java.sql.Types.VARCHAR)
	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}
	@SimplePropertyAttribute(
    		alias = "FISV",dbType = java.sql.Types.VARCHAR)
    public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
	 
	@KSMethod
	@SimplePropertyAttribute(
            name = "Template",alias = "FISTEMPLATE", dbType =  java.sql.Types.CHAR)
	public boolean isTemplate() {
		return isTemplate;
	}
	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}
	
	@Override
	public void deployMetadata() {
		// Only ever sets the flag to true; when the app is not a model cloud app, the existing
		// value is kept.
		if(ModelCloudUtil.isModalCloud(getBizappId()))
			setTemplate(true);
	}
}
