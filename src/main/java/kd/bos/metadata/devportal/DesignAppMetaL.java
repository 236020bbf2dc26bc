/*
 * Localized app record in T_META_BIZAPP_L: name, description and data per locale. The table has
 * no number column, so the inherited number is not mapped.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_META_BIZAPP_L", dbRouteKey = "sys.meta")
public class DesignAppMetaL extends DesignMetaL {
	private static final long serialVersionUID = -1630857284170254496L;
	private String description;

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(alias = "FDESCRIPTION", dbType = Types.NVARCHAR)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
