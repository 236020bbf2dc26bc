// Stand-in for the platform's text editor: a FieldEdit for text fields.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
