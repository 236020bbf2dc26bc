/*
 * Localized conversion rule record in T_BOTP_CONVERTRULE_L; like its rule, it has no number column.
 */
package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "T_BOTP_CONVERTRULE_L", dbRouteKey = "sys.meta")
public class DesignConvertRuleMetaL extends DesignMetaL {
	private static final long serialVersionUID = -3550961387152262871L;

	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}
}
