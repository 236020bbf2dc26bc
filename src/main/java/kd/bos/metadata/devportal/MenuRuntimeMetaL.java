/*
 * Per-language runtime menu record in T_META_MENURUNTIME_L: its own key, the menu id, the
 * locale, and the menu name, description and bound form name in that language.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A plain ORM bean like the runtime menu record: annotated getters map properties to columns. Here
 * the key is pkid, not the menu id, so one menu can own one row per locale.
 */
@DataEntityTypeAttribute(tableName = "T_META_MENURUNTIME_L", dbRouteKey = "sys.meta")
public class MenuRuntimeMetaL {
	private String pkid;
	private String id;
	private String localeid;
	private String name;
	private String description;
	private String formname;

	/**
	 * FPKID is the key; FID only points back to the menu and repeats across that menu's locale
	 * rows, for example once for each of two locales.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FPKID", dbType = Types.VARCHAR)
	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FLOCALEID", dbType = Types.VARCHAR)
	public String getLocaleid() {
		return localeid;
	}

	public void setLocaleid(String localeid) {
		this.localeid = localeid;
	}

	/**
	 * The three text columns are NVARCHAR because they hold localized text, while the id and
	 * locale columns are VARCHAR.
	 */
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

	@SimplePropertyAttribute(alias = "FFORMNAME", dbType = Types.NVARCHAR)
	public String getFormname() {
		return formname;
	}

	public void setFormname(String formname) {
		this.formname = formname;
	}
}
