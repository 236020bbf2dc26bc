/*
 * Design-time form record, one row of T_META_FORMDESIGN: the base design columns plus the bound
 * entity id, subsystem, modifier, modify and create dates, enabled flag, ISV sign and the root
 * control's extend and inherit switches.
 */
package kd.bos.metadata.form;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * Maps a design-time form to one row of T_META_FORMDESIGN routed by "sys.meta": each getter's
 * alias names its column and dbType its SQL type, and the setters take the values back. The base
 * columns come from DesignMeta, and the boolean flags are held in CHAR columns.
 */
@DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN", dbRouteKey = "sys.meta")
public class DesignFormMeta extends DesignMeta {
	private static final long serialVersionUID = 3917045246781520437L;
	private String entityId;
	private String modifierId;
	private Date modifyDate;
	/**
	 * Defaults to the time the object is built, so a new record has a create date before any
	 * setter runs; setCreateDate overwrites it.
	 */
	private Date createDate = new Date();
	private boolean enabled;
	private String isvSign;
	private boolean extended;
	private boolean inherit;

	/**
	 * Overridden only to attach the FSUBSYSID INTEGER column to the subsystem id that DesignMeta
	 * holds; the value still comes from super.
	 */
	@SimplePropertyAttribute(alias = "FSUBSYSID", dbType = Types.INTEGER)
	@Override
	public Integer getSubSysId() {
		return super.getSubSysId();
	}

	@SimplePropertyAttribute(alias = "FENTITYID", dbType = Types.VARCHAR)
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The modifier id is mapped as VARCHAR text here, while BizObjExtMeta stores its modifier as a
	 * BIGINT long.
	 */
	@SimplePropertyAttribute(alias = "FMODIFIERID", dbType = Types.VARCHAR)
	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = Types.TIMESTAMP)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias = "FCREATEDATE", dbType = Types.TIMESTAMP)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@SimplePropertyAttribute(alias = "FENABLED", dbType = Types.CHAR)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(alias = "FISVSIGN", dbType = Types.VARCHAR)
	public String getIsvSign() {
		return isvSign;
	}

	public void setIsvSign(String isvSign) {
		this.isvSign = isvSign;
	}

	/**
	 * Like isEnabled and isInherit, this boolean is stored in a CHAR column.
	 */
	@SimplePropertyAttribute(alias = "FISEXTENDED", dbType = Types.CHAR)
	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	@SimplePropertyAttribute(alias = "FISINHERIT", dbType = Types.CHAR)
	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}
}
