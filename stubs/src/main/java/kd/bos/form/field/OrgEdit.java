// Stand-in for the platform's organisation editor: a BasedataEdit for organisation fields.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
