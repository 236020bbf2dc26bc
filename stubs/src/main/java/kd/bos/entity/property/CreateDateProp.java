// Stand-in for the platform's creation time property: the time a row was created.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
}
