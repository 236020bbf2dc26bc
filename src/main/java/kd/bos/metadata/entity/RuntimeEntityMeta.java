/*
 * One runtime entity record in T_META_ENTITY: the entity id and number, the record key and its
 * RuntimeMetaType code, and the serialized data. All records of one entity share its id, which is
 * the primary key used to delete them together.
 */
package kd.bos.metadata.entity;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_META_ENTITY", dbRouteKey = "sys.meta")
public class RuntimeEntityMeta {
	private String id;
	private String number;
	private String key;
	private int type;
	private String data;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FNUMBER", dbType = Types.VARCHAR)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(alias = "FKEY", dbType = Types.VARCHAR)
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(alias = "FTYPE", dbType = Types.INTEGER)
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@SimplePropertyAttribute(alias = "FDATA", dbType = Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
