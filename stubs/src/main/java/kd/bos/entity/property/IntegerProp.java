// Stand-in for the platform's integer property: an INTEGER column (row sequence, counts).
package kd.bos.entity.property;

public class IntegerProp extends DecimalProp {
	public IntegerProp() {
		this.propertyType = Integer.class;
		this.defaultValue = 0;
		this.dbType = java.sql.Types.INTEGER;
	}
}
