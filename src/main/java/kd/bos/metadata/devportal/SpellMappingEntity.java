/*
 * Pinyin dictionary entry in T_META_DATASPELLDICT for an app or menu name: the object id, its kind
 * ("app" or "menu") and the full and first-letter spellings. Callers never set the key, so one is
 * drawn from the id generator when it is first read.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;

@DataEntityTypeAttribute(tableName = "T_META_DATASPELLDICT", dbRouteKey = "sys.meta")
public class SpellMappingEntity {
	private String id;
	private String objId;
	private String type;
	private String fullSpell;
	private String firstSpell;

	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		if (id == null) {
			id = DB.genStringId("t_meta_dataspelldict");
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FOBJID", dbType = Types.VARCHAR)
	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	@SimplePropertyAttribute(alias = "FTYPE", dbType = Types.VARCHAR)
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SimplePropertyAttribute(alias = "FFULLSPELL", dbType = Types.NVARCHAR)
	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	@SimplePropertyAttribute(alias = "FFIRSTSPELL", dbType = Types.NVARCHAR)
	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}
}
