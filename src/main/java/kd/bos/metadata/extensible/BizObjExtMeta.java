/*
 * A business-object extension record, one row of T_META_BIZOBJ_EXT keyed by the form id: the
 * extension's form and entity XML, its status ("1"/"2" in effect, "3" not applied), modifier,
 * modify date and app. Translations of the XML sit in T_META_BIZOBJ_EXT_L (FFORMDATA_TAG,
 * FENTITYDATA_TAG per FLOCALEID), read by BizObjExtPreviewService with its own SQL.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_META_BIZOBJ_EXT", dbRouteKey = "sys.meta")
public class BizObjExtMeta implements Serializable {
	private static final long serialVersionUID = -6263812840378710451L;

	private String id;
	private String status;
	private String formdata;
	private String entitydata;
	private long modifierId;
	private Date modifyDate;
	private String bizAppId;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FSTATUS", dbType = Types.CHAR)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@SimplePropertyAttribute(alias = "FFORMDATA_TAG", dbType = Types.NCLOB)
	public String getFormdata() {
		return formdata;
	}

	public void setFormdata(String formdata) {
		this.formdata = formdata;
	}

	@SimplePropertyAttribute(alias = "FENTITYDATA_TAG", dbType = Types.NCLOB)
	public String getEntitydata() {
		return entitydata;
	}

	public void setEntitydata(String entitydata) {
		this.entitydata = entitydata;
	}

	@SimplePropertyAttribute(alias = "FMODIFIERID", dbType = Types.BIGINT)
	public long getModifierId() {
		return modifierId;
	}

	public void setModifierId(long modifierId) {
		this.modifierId = modifierId;
	}

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = Types.TIMESTAMP)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias = "FBIZAPPID", dbType = Types.VARCHAR)
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
