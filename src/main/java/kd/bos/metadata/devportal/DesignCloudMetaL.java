/*
 * Localized cloud record in T_META_BIZCLOUD_L: name and description per locale. The table has
 * neither a number nor a data column, so both inherited properties are not mapped.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_META_BIZCLOUD_L", dbRouteKey = "sys.meta")
public class DesignCloudMetaL extends DesignMetaL {
	private static final long serialVersionUID = 7726338019455219685L;
	private String description;

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getDataXml() {
		return super.getDataXml();
	}

	@SimplePropertyAttribute(alias = "FDESCRIPTION", dbType = Types.NVARCHAR)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
