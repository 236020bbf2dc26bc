/*
 * Per-language runtime app record in T_META_APPRUNTIME_L: its own key, the app number, the
 * locale, and the app name and description in that language.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Unlike AppRuntimeMeta, whose string columns are VARCHAR apart from its NCLOB data, the name and
 * description here are NVARCHAR, so the column type can hold text in any language.
 */
@DataEntityTypeAttribute(tableName = "T_META_APPRUNTIME_L", dbRouteKey = "sys.meta")
public class AppRuntimeMetaL {
	private String pkid;
	private String appid;
	private String localeid;
	private String name;
	private String description;

	/**
	 * The key is a separate FPKID rather than FAPPID, so the same app can have several rows, one
	 * per FLOCALEID value.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FPKID", dbType = Types.VARCHAR)
	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	/**
	 * Shares the FAPPID column name with AppRuntimeMeta.getAppid; the key of the parent record,
	 * FID, does not appear in this table.
	 */
	@SimplePropertyAttribute(alias = "FAPPID", dbType = Types.VARCHAR)
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@SimplePropertyAttribute(alias = "FLOCALEID", dbType = Types.VARCHAR)
	public String getLocaleid() {
		return localeid;
	}

	public void setLocaleid(String localeid) {
		this.localeid = localeid;
	}

	@SimplePropertyAttribute(alias = "FNAME", dbType = Types.NVARCHAR)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FDESCRIPTION", dbType = Types.NVARCHAR)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
