/*
 * Base for persisted design-time metadata records, with an id as primary key FID, a number in
 * FNUMBER and the data text in the NCLOB column FDATA, each mapped through its getter's property
 * attribute. An upgrade strategy is held alongside with no column attribute. deployMetadata is an
 * empty hook that DesignMeta overrides.
 */
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public abstract class AbstractDesignMeta implements Serializable {
	private static final long serialVersionUID = -2154557568930937627L;
    private String id;  
    private String number;  
    private String dataXml;
    private UpgradeStrategy upgradeStrategy;
    
    @SimplePropertyAttribute(isPrimaryKey = true,
            alias = "FID", dbType = java.sql.Types.VARCHAR)
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
    @SimplePropertyAttribute(
            alias = "FNUMBER",dbType = java.sql.Types.VARCHAR)
    public String getNumber()
    {
        return this.number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }
    
    @SimplePropertyAttribute(
            alias = "FDATA",dbType = java.sql.Types.NCLOB)
	public String getDataXml() {
		return dataXml;
	}

	public void setDataXml(String formxml) {
		this.dataXml = formxml;
	}

	public UpgradeStrategy getUpgradeStrategy() {
		return upgradeStrategy;
	}

	public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
		this.upgradeStrategy = upgradeStrategy;
	}
	
	/**
	 * Does nothing here; subclasses override it to adjust their own state before deployment.
	 */
	public void deployMetadata() { }
	
}
