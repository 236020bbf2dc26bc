/*
 * Localized design-time form record in T_META_FORMDESIGN_L, carrying its own version and allowed
 * to link a JSON resource record.
 */
package kd.bos.metadata.form;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_META_FORMDESIGN_L", dbRouteKey = "sys.meta")
public class DesignFormMetaL extends DesignMetaL {
	private static final long serialVersionUID = -6086411237315407265L;
	private long version;

	@SimplePropertyAttribute(alias = "FVERSION", dbType = Types.BIGINT)
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	protected boolean isJsonResSupported() {
		return true;
	}
}
