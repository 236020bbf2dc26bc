/*
 * Record in T_PERM_BIZOBJAPP naming one app that a business object's permissions are published
 * to: its own id, the business object number and the app number.
 */
package kd.bos.metadata;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_PERM_BIZOBJAPP", dbRouteKey = "sys")
public class PublishAppMeta {
	private String id;
	private String bizObjId;
	private String bizAppId;

	public PublishAppMeta() {
	}

	public PublishAppMeta(String bizObjId, String bizAppId, String id) {
		this.bizObjId = bizObjId;
		this.bizAppId = bizAppId;
		this.id = id;
	}

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FBIZOBJID", dbType = Types.VARCHAR)
	public String getBizObjId() {
		return bizObjId;
	}

	public void setBizObjId(String bizObjId) {
		this.bizObjId = bizObjId;
	}

	@SimplePropertyAttribute(alias = "FBIZAPPID", dbType = Types.VARCHAR)
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
