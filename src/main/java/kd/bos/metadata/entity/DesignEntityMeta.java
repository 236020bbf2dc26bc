/*
 * Design-time entity record, one row of T_META_ENTITYDESIGN: the base design columns plus the
 * subsystem, enabled flag and modify date. The entity table has no entity id column.
 */
package kd.bos.metadata.entity;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_META_ENTITYDESIGN", dbRouteKey = "sys.meta")
public class DesignEntityMeta extends DesignMeta {
	private static final long serialVersionUID = -2380516093711247822L;
	private boolean enabled;
	private Date modifyDate;

	@SimplePropertyAttribute(alias = "FSUBSYSID", dbType = Types.INTEGER)
	@Override
	public Integer getSubSysId() {
		return super.getSubSysId();
	}

	@SimplePropertyAttribute(alias = "FENABLED", dbType = Types.CHAR)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = Types.TIMESTAMP)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
