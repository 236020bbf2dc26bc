// Stand-in for the platform's developer signature row (T_BAS_METASIGN): keyed by number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(tableName = "T_BAS_METASIGN", dbRouteKey = "sys.meta")
public class ISVSignInfo {
	private String number;

	@SimplePropertyAttribute(alias = "FNUMBER", isPrimaryKey = true)
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
