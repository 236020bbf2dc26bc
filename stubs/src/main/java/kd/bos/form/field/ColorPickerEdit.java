// Stand-in for the platform's colour picker editor: a FieldEdit for colour fields.
package kd.bos.form.field;

public class ColorPickerEdit extends FieldEdit {
}
