// Stand-in for the platform's material editor: a BizBasedataEdit for material fields.
package kd.bos.form.field;

public class MaterielEdit extends BizBasedataEdit {
}
