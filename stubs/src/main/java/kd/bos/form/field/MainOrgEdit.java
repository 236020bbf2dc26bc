// Stand-in for the platform's main organisation editor: an OrgEdit for the main organisation field.
package kd.bos.form.field;

public class MainOrgEdit extends OrgEdit {
}
