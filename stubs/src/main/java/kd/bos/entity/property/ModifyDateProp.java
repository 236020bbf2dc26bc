// Stand-in for the platform's modification time property: the time a row was last saved.
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
}
