// Stand-in for the platform's combo editor: a FieldEdit for drop-down fields.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
