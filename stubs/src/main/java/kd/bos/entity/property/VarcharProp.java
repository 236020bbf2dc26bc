// Stand-in for the platform's varchar property: a text key column (bills with a string primary key).
package kd.bos.entity.property;

import java.sql.Types;

public class VarcharProp extends PKFieldProp {
	public VarcharProp() {
		this.defaultValue = "";
		this.dbType = Types.VARCHAR;
	}
}
