// Stand-in for the platform's default value kinds: function, variable, formula or reference.
package kd.bos.entity.property;

public enum FieldDefValueType {
	Function, Variable, Formula, Reference
}
