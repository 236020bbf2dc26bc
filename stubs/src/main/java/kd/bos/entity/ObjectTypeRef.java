// Stand-in for the platform's entity reference row (T_META_OBJECTTYPEREF): an entity number, the field holding a reference and the referenced entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_META_OBJECTTYPEREF", dbRouteKey = "sys.meta")
public class ObjectTypeRef {
	private long id;
	private String objectTypeId;
	private String fieldName;
	private String tableName;
	private String refObjectTypeId;
	private String entityId;
	private String refEntityId;
	private String asstTypeId;
	private String sqlLoadIdByTime;

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FOBJECTTYPEID")
	public String getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	@SimplePropertyAttribute(alias = "FFIELDNAME")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(alias = "FTABLENAME")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute(alias = "FREFOBJECTTYPEID")
	public String getRefObjectTypeId() {
		return refObjectTypeId;
	}

	public void setRefObjectTypeId(String refObjectTypeId) {
		this.refObjectTypeId = refObjectTypeId;
	}

	@SimplePropertyAttribute(alias = "FENTITYID")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(alias = "FREFENTITYID")
	public String getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	@SimplePropertyAttribute(alias = "FASSTTYPEID")
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	@SimplePropertyAttribute(alias = "FSQLLOADIDBYTIME")
	public String getSqlLoadIdByTime() {
		return sqlLoadIdByTime;
	}

	public void setSqlLoadIdByTime(String sqlLoadIdByTime) {
		this.sqlLoadIdByTime = sqlLoadIdByTime;
	}
}
