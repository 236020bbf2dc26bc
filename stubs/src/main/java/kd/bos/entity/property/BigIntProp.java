// Stand-in for the platform's big integer property: a BIGINT column.
package kd.bos.entity.property;

public class BigIntProp extends IntegerProp {
	public BigIntProp() {
		this.propertyType = Long.class;
		this.defaultValue = 0L;
		this.dbType = java.sql.Types.BIGINT;
	}
}
