// Stand-in for the platform's date editor: a DateTimeEdit for date-only fields.
package kd.bos.form.field;

public class DateEdit extends DateTimeEdit {
}
