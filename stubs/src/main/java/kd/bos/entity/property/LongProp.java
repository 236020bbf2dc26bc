// Stand-in for the platform's long property: a BIGINT value (row ids, link row ids).
package kd.bos.entity.property;

import java.sql.Types;

public class LongProp extends PKFieldProp {
	public LongProp() {
		this.propertyType = Long.class;
		this.defaultValue = 0L;
		this.dbType = Types.BIGINT;
	}

	@Override
	public String getFilterControlType() {
		return "number";
	}

	@Override
	public String getCompareGroupID() {
		return "0,4,15";
	}
}
