/*
 * Base for runtime metadata objects that hold identity and ownership fields, collect build errors
 * and convert to and from the persisted DesignMeta and DesignMetaL records. convertFromDesignMeta
 * pulls fields from a loaded record. convertToDesignMeta and convertToDesignMetaL create a new
 * record through the subclass-supplied entity types and fill it from this object. buildDesignMeta
 * packs a subset of fields into a map for the client. The error list and the locale key collection
 * are live objects shared with callers, and the ignore-build-error flag only takes effect for
 * errors added after it is set.
 */
package kd.bos.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.id.Base39Coder;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * AbstractMetadata is a abstract class 
 */
@ScriptDeprecated
@SdkPublic
public abstract class AbstractMetadata implements ISupportInitialize,Serializable{
	private static final long serialVersionUID = 2343187651886932648L;
	/**
	 * Live list returned by getBuildErrors; addError appends to it and nothing in this class
	 * clears it.
	 */
	private List<ErrorInfo> buildErrors = new ArrayList<ErrorInfo>();
    private String inheritPath;
    private String parentId;
    private String masterId;
    private String devType;
    private String modelType;
    private String Id;
    /**
     * Defaults to 0 rather than null; convertFromDesignMeta overwrites it with the record's value.
     */
    protected Integer subSysId=0;
    private String bizappId;
    private boolean runtime;
    private String isv;
    private String isvSign;
    private String modifierId;
    private Date modifyDate;
    private String mergeVersion;
    private MetaBuildContext context;
    /**
     * Raw-typed collection created once and never replaced; getLocaleResItems hands out this same
     * instance, so callers fill it in place.
     */
    private final LocaleKeyCollection localeItems=new LocaleKeyCollection<AbstractElement>();
    private boolean enableGlobalExtLimits;
    /**
     * 本体模型所处的区域
     */
    private String envRegion;
    
    /**
     * 是否注册表单插件，默认true
     */
    private boolean registerFormPlugin = true;
    
    /**
     * 是否注册操作插件，默认true
     */
    private boolean registerOpPlugin = true;
    
    // 忽略编译错误：错误级别降为警告
    private boolean ignoreBuildError;
    
    @SimplePropertyAttribute(
            name = "RegisterFormPlugin")
    @DefaultValueAttribute("true")
    public boolean isRegisterFormPlugin() {
		return registerFormPlugin;
	}
	public void setRegisterFormPlugin(boolean registerFormPlugin) {
		this.registerFormPlugin = registerFormPlugin;
	}

    @SimplePropertyAttribute(
            name = "RegisterOpPlugin")
    @DefaultValueAttribute("true")
	public boolean isRegisterOpPlugin() {
		return registerOpPlugin;
	}
	public void setRegisterOpPlugin(boolean registerOpPlugin) {
		this.registerOpPlugin = registerOpPlugin;
	}

	@SimplePropertyAttribute(
    		name = "EnableGlobalExtLimits")
    public boolean isEnableGlobalExtLimits() {
		return enableGlobalExtLimits;
	}
	public void setEnableGlobalExtLimits(boolean enableGlobalExtLimits) {
		this.enableGlobalExtLimits = enableGlobalExtLimits;
	}
	
	@SimplePropertyAttribute(
    		name = "EnvRegion")
    public String getEnvRegion() {
		return envRegion;
	}
	public void setEnvRegion(String envRegion) {
		this.envRegion = envRegion;
	}
	@Override
    @KSMethod
	public void endInit() { }

    @Override
    @KSMethod
	public void beginInit() { }

    public Integer getSubSysId() {
        return subSysId;
    }

    public void setSubSysId(Integer subSysId) {
        this.subSysId = subSysId;
    }

    @SimplePropertyAttribute(
            displayName = "bizAppId")
    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    /**
     * Always returns false in this class.
     */
    @KSMethod
	public boolean isInitialized(){
		
		return false;
	}
    
    @KSMethod
    public List<ErrorInfo> getBuildErrors() {
		return buildErrors;
	}	

    @KSMethod
	public void addError(ErrorInfo error){
    	// When ignoreBuildError is set, a LEVEL_ERROR entry is copied and the copy is lowered to
    	// LEVEL_WARNING, so the caller's ErrorInfo keeps its own level. For example, a LEVEL_ERROR
    	// entry is stored as a LEVEL_WARNING entry, while errors of any other level are stored as
    	// given. Errors added before the flag was set are not revisited.
    	ErrorInfo err = error;
    	// 忽略编译错误时，将错误级别降为警告级别
    	if (ignoreBuildError && error.getLevel() == ErrorInfo.LEVEL_ERROR) {
    		err = error.copy();
    		err.setLevel(ErrorInfo.LEVEL_WARNING);
    	}
		buildErrors.add(err);
	}

	/**
	 * Only affects errors added after this call, because addError applies the downgrade as it
	 * stores each error.
	 */
	public void setIgnoreBuildError(boolean ignoreBuildError) {
		this.ignoreBuildError = ignoreBuildError;
	}
	
	public boolean isIgnoreBuildError() {
		return ignoreBuildError;
	}

     
    @SimplePropertyAttribute( displayName="ID")
    @KSMethod
	public String  getId(){
		return this.Id ;
	}
    
    @KSMethod
	public void setId(String Id) {
		this.Id = Id;
	}
    @SimplePropertyAttribute(
            displayName = "parent ID")
    @KSMethod
    public String getParentId() {

    	// Null and empty both come back as an empty string, so setDesignMeta never passes a null
    	// parent id on to the record.
    	if(StringUtils.isEmpty(parentId))
    		return "";

		return parentId;
    }
    

    @KSMethod
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
    

    @KSMethod
    @SimplePropertyAttribute(
            displayName = "inherit path")
    public String getInheritPath() {
    	
    	// Same normalization as getParentId: a null or empty path reads as an empty string.
    	if(StringUtils.isEmpty(inheritPath))
    		return "";
    	
    	return inheritPath;
    	
    }

    @KSMethod
	public void setInheritPath(String path) {
		this.inheritPath=path;
	}

    @KSMethod
    public boolean isInherit() {
        // Reads the field directly, so the object counts as inherited exactly when a non-empty
        // path was set; null or empty gives false.
        return StringUtils.isNotEmpty(this.inheritPath);
    }

    @KSMethod
    @SimplePropertyAttribute(
            displayName = "master ID")
    public String getMasterId() {
        return masterId;
    }

    @KSMethod
    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }
   
    
    @KSMethod
    @SimplePropertyAttribute(
            displayName = "develop type")
    public String getDevType() {
        return devType;
    }

    @KSMethod
	public void setDevType(String devType) {
        this.devType = devType;
    }


    @KSMethod
    @SimplePropertyAttribute(
            displayName = "domain model")
    public String getModelType() {
        return modelType;
    }

    @KSMethod
	public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    @KSMethod
    @SimplePropertyAttribute(
            displayName = "isv")
    public String getIsv() {
        return isv;
    }

    @KSMethod
    public void setIsv(String isv) {
        this.isv = isv;
    }

    @KSMethod
    @SimplePropertyAttribute(
            displayName = "isv sign")
    public String getIsvSign() {
        return isvSign;
    }

    @KSMethod
    public void setIsvSign(String isvSign) {
        this.isvSign = isvSign;
    }
    
    
	/**
	 * The subclass supplies the entity type whose createInstance must yield a DesignMeta, because
	 * convertToDesignMeta casts the result.
	 */
	public abstract IDataEntityType getDesingerMetaType();
    
    /**
     * Same contract for DesignMetaL, used by convertToDesignMetaL.
     */
    public abstract IDataEntityType getDesingerMetaLType();
    
    /**
     * fill requred parameters from designer metadata
     * @param designMeta
     */
    public void convertFromDesignMeta(DesignMeta designMeta) {
    	// Copies identity, ownership and ISV fields from the record; the ISV sign, the version and
    	// the data text are not taken over.
    	setId(designMeta.getId());
    	setModelType(designMeta.getModelType());
    	setParentId(designMeta.getParentId());
    	setInheritPath(designMeta.getInheritPath());
    	setMasterId(designMeta.getMasterId());
    	setDevType(designMeta.getDevType());  	
    	setBizappId(designMeta.getBizappId());
    	setSubSysId(designMeta.getSubSysId());
    	setIsv(designMeta.getIsv());
    }
    
    /**
     * convert runtime metadata to designer design metadata
     */
    public DesignMeta convertToDesignMeta(String xml) {		
		// The cast fails at runtime if the subclass's designer type does not create a DesignMeta.
		DesignMeta designMeta = (DesignMeta) getDesingerMetaType().createInstance();
		designMeta.setDataXml(xml);
		// Fields are filled after the data text is set; setDesignMeta is protected so that
		// subclasses can extend it with more fields.
		setDesignMeta(designMeta);
		return designMeta;
	}
	
    protected void setDesignMeta(DesignMeta designMeta){
		 designMeta.setId(this.getId());
		 designMeta.setModelType(this.getModelType());
		 designMeta.setParentId(this.getParentId());
		 designMeta.setInheritPath(this.getInheritPath());
		 designMeta.setMasterId(this.getMasterId());
		 designMeta.setDevType(this.getDevType());	    
         // A blank ISV is stored as an empty string rather than as null or whitespace.
         String isv = StringUtils.isBlank(getIsv()) ? "": getIsv();
         designMeta.setIsv(isv);
		 // Each conversion stamps the record with the current time in milliseconds as its version,
		 // so two conversions of the same object give different versions.
		 designMeta.setVersion(System.currentTimeMillis());
		 designMeta.setBizappId(this.getBizappId());
		 designMeta.setSubSysId(this.getSubSysId()); 
	}
    
    /**
     * convert runtime metadata to localized designer design metadata
     */
    public DesignMetaL convertToDesignMetaL(String localeId, String langXml) {
        // As in convertToDesignMeta, the cast requires the subclass's localized designer type to
        // create a DesignMetaL.
        DesignMetaL designMetaL = (DesignMetaL) getDesingerMetaLType().createInstance();
        designMetaL.setDataXml(langXml);
        setDesignMetaL(localeId, designMetaL);
        return designMetaL;
	}
    
    protected void setDesignMetaL(String localeId, DesignMetaL designMetaL) {
        designMetaL.setLocaleId(localeId);
        // Every call draws a new global long id and encodes it with Base39Coder, so each localized
        // record gets its own primary key while sharing this object's id.
        String pkId = Base39Coder.toString(DB.genGlobalLongId());
        designMetaL.setPkId(pkId);
        designMetaL.setId(this.getId());
    }
	
	/**
     * build the base parameters of the design metadata for the client
     * 
     * @param lang
     */
    public Map<String, Object> buildDesignMeta(String lang) {
        Map<String, Object> clientMeta = new HashMap<String, Object>();
        clientMeta.put("id", getId());
        boolean isPC = true;
        // modelType must be set before this call. A type starting with Mob marks the metadata as
        // mobile, and any other type leaves isPC true.
        if (getModelType().startsWith("Mob")) {
            isPC = false;
        }
        clientMeta.put("isPC", isPC);
        clientMeta.put("modelType", getModelType());
        clientMeta.put("language", lang);
        clientMeta.put("bizappid", getBizappId());
        clientMeta.put("modifierId", getModifierId());
        // The modifier and the modify date are passed on as held and may be null.
        clientMeta.put("modifyDate", getModifyDate());
        return clientMeta;
    }
	
	public boolean isRuntime() {
		return runtime;
	}

	public void setRuntime(boolean runtime) {
		this.runtime = runtime;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public String getMergeVersion() {
		return mergeVersion;
	}

	public void setMergeVersion(String mergeVersion) {
		this.mergeVersion = mergeVersion;
	}

	/**
	 * @deprecated 
	 * 系统内部使用fillTermRes(Map<String, Map<String, Object>>)方法
	 */
	@Deprecated
	protected void fillTermRes(){}

	/**
	 * Empty in this class; termRes is left untouched unless a subclass overrides the method.
	 */
	public void fillTermRes(Map<String, Map<String, Object>> termRes){}
	
	public MetaBuildContext getBuildContext() {
		return context;
	}

	public void setBuildContext(MetaBuildContext context) {
		this.context = context;
	}
	
	/**
	 * get default resource bundle name
	 */
	public String getResBundleName() {
		// Returns null unless a subclass overrides the method.
		return null;
	}	
	
	/**
	 * Returns the shared collection itself, not a copy.
	 */
	public LocaleKeyCollection getLocaleResItems() {		
        return localeItems;
	}
	
}
