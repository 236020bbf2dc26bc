/*
 * Localized write-back rule record in T_BOTP_WRITEBACKRULE_L; like its rule, it has no number column.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_BOTP_WRITEBACKRULE_L", dbRouteKey = "sys.meta")
public class DesignWriteBackRuleMetaL extends DesignMetaL {
	private static final long serialVersionUID = 8847219655026307513L;

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}
}
