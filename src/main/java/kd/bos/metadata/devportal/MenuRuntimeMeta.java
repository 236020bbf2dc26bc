/*
 * Runtime menu record in T_META_MENURUNTIME, one per visible menu of an app: menu id (key), app
 * number, order, form number, parameters, open type, permission, parent, icons, build time, JSON
 * data, menu type and link URL.
 */
package kd.bos.metadata.devportal;

import java.sql.Timestamp;
import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A plain ORM bean: the class annotation binds it to the table on the "sys.meta" route, and each
 * annotated getter maps its property to the column named by its alias with the given JDBC type.
 * The setters carry no annotation and only store values. The class has no logic of its own, so
 * every storage rule (key, column name, type) lives in the getter annotations.
 */
@DataEntityTypeAttribute(tableName = "T_META_MENURUNTIME", dbRouteKey = "sys.meta")
public class MenuRuntimeMeta {
	private String id;
	private String appid;
	/**
	 * A primitive int, so a menu whose order was never set holds 0, not null, and 0 is what gets
	 * written to FSEQ.
	 */
	private int seq;
	private String formid;
	private String paramtype;
	private String params;
	private String opentype;
	private String permission;
	private String parentid;
	private String navivector;
	private String shortcuticon;
	private Timestamp timestamp;
	private String data;
	private String menuType;
	private String linkUrl;

	/**
	 * FID is the only column marked as primary key, so the menu id alone identifies a row of this
	 * table.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FAPPID", dbType = Types.VARCHAR)
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@SimplePropertyAttribute(alias = "FSEQ", dbType = Types.INTEGER)
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(alias = "FFORMID", dbType = Types.VARCHAR)
	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	@SimplePropertyAttribute(alias = "FPARAMTYPE", dbType = Types.VARCHAR)
	public String getParamtype() {
		return paramtype;
	}

	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

	/**
	 * Declared NVARCHAR, unlike the VARCHAR ids and codes around it, so parameter text may hold
	 * non-Latin characters.
	 */
	@SimplePropertyAttribute(alias = "FPARAMS", dbType = Types.NVARCHAR)
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	@SimplePropertyAttribute(alias = "FOPENTYPE", dbType = Types.VARCHAR)
	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	@SimplePropertyAttribute(alias = "FPERMISSION", dbType = Types.VARCHAR)
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@SimplePropertyAttribute(alias = "FPARENTID", dbType = Types.VARCHAR)
	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	@SimplePropertyAttribute(alias = "FNAVIVECTOR", dbType = Types.VARCHAR)
	public String getNavivector() {
		return navivector;
	}

	public void setNavivector(String navivector) {
		this.navivector = navivector;
	}

	@SimplePropertyAttribute(alias = "FSHORTCUTICON", dbType = Types.VARCHAR)
	public String getShortcuticon() {
		return shortcuticon;
	}

	public void setShortcuticon(String shortcuticon) {
		this.shortcuticon = shortcuticon;
	}

	/**
	 * Maps to a TIMESTAMP column through java.sql.Timestamp, so fractional seconds are kept on the
	 * Java side.
	 */
	@SimplePropertyAttribute(alias = "FTIMESTAMP", dbType = Types.TIMESTAMP)
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The only column typed as a large object (NCLOB), so the JSON payload is not held to the
	 * length of the varchar columns.
	 */
	@SimplePropertyAttribute(alias = "FDATA", dbType = Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@SimplePropertyAttribute(alias = "FMENUTYPE", dbType = Types.VARCHAR)
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	/**
	 * NVARCHAR like the parameters, so a link may carry non-Latin text.
	 */
	@SimplePropertyAttribute(alias = "FLINKURL", dbType = Types.NVARCHAR)
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
