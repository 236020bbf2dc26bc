/*
 * Table-info entry in T_META_ENTITYINFO, one per entity (header, entries, sub-entries) of a main
 * entity that owns a table: entry id, entity number, sequence, main entity id, the entity's id and
 * key, its table name and table id, and a deleted flag. The insert flag only marks rows not yet
 * stored and has no column.
 */
package kd.bos.metadata.botp;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_META_ENTITYINFO", dbRouteKey = "sys.meta")
public class EntityTableInfo {
	private String entryid;
	private String id;
	private int seq;
	private String mainentityid;
	private String entityid;
	private String entitykey;
	private String tablename;
	private long tableid;
	private boolean deleted;
	private boolean insert;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FENTRYID", dbType = Types.VARCHAR)
	public String getEntryid() {
		return entryid;
	}

	public void setEntryid(String entryid) {
		this.entryid = entryid;
	}

	@SimplePropertyAttribute(alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FSEQ", dbType = Types.INTEGER)
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(alias = "FMAINENTITYID", dbType = Types.VARCHAR)
	public String getMainentityid() {
		return mainentityid;
	}

	public void setMainentityid(String mainentityid) {
		this.mainentityid = mainentityid;
	}

	@SimplePropertyAttribute(alias = "FENTITYID", dbType = Types.VARCHAR)
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	@SimplePropertyAttribute(alias = "FENTITYKEY", dbType = Types.VARCHAR)
	public String getEntitykey() {
		return entitykey;
	}

	public void setEntitykey(String entitykey) {
		this.entitykey = entitykey;
	}

	@SimplePropertyAttribute(alias = "FTABLENAME", dbType = Types.VARCHAR)
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	@SimplePropertyAttribute(alias = "FTABLEID", dbType = Types.BIGINT)
	public long getTableid() {
		return tableid;
	}

	public void setTableid(long tableid) {
		this.tableid = tableid;
	}

	@SimplePropertyAttribute(alias = "FISDELETED", dbType = Types.CHAR)
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}
}
