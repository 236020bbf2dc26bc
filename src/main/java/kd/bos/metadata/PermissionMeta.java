/*
 * Function-permission record in T_PERM_FUNCTIONPERM, one per permission item of a main entity: its
 * own id, the permission item, the design entity id (the key a form delete removes by), the entity
 * number and the item's sequence (its index text).
 */
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_PERM_FUNCTIONPERM", dbRouteKey = "sys")
public class PermissionMeta {
	private String id;
	private String permItemId;
	private String dEntityTypeId;
	private String entityTypeId;
	private String seq;

	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FPERMITEMID", dbType = Types.VARCHAR)
	public String getPermItemId() {
		return permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FDENTITYTYPEID", dbType = Types.VARCHAR)
	public String getDEntityTypeId() {
		return dEntityTypeId;
	}

	public void setDEntityTypeId(String dEntityTypeId) {
		this.dEntityTypeId = dEntityTypeId;
	}

	@SimplePropertyAttribute(alias = "FENTITYTYPEID", dbType = Types.VARCHAR)
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@SimplePropertyAttribute(alias = "FSEQ", dbType = Types.INTEGER)
	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * MainEntity passes 0 or the item's index text.
	 */
	public void setSeq(Object seq) {
		setSeq(seq == null ? null : seq.toString());
	}
}
