// Stand-in for the platform's colour property: a colour value as text.
package kd.bos.entity.property;

public class ColorPickerProp extends FieldProp {
	public void setDefValue(String defValue) {
		this.defaultValue = defValue;
	}
}
