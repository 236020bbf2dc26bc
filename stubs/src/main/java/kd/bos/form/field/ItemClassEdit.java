// Stand-in for the platform's item-class editor: a BasedataEdit whose base-data type comes from a type field.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
