// Stand-in for the platform's administrative-division editor: a FieldEdit for region fields.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
