// Stand-in for the platform's amount property: a decimal money value (precision and scale from the amount type).
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
