// Stand-in for the platform's item-class type editor: a ComboEdit choosing the type of an item-class field.
package kd.bos.form.field;

public class ItemClassTypeEdit extends ComboEdit {
}
